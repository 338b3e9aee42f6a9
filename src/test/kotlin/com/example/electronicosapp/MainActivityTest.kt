package com.example.electronicosapp

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val regla = createAndroidComposeRule<MainActivity>()

    @Test fun inicioYBarraInferior() {
        regla.onNodeWithText("MI TIENDA").assertExists()
        listOf("Laptops", "Celulares", "Accesorios", "Componentes").forEach { regla.onNodeWithText(it).assertExists() }
        regla.onNodeWithText("Inicio").assertIsSelected()
        regla.onNodeWithText("Ventas").performClick().assertIsSelected()
        regla.onNodeWithText("REGISTRAR VENTA").assertExists()
        regla.onNodeWithText("Reporte").performClick().assertIsSelected()
        regla.onNodeWithText("REPORTE GENERAL").assertExists()
    }
}
