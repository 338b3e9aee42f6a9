/*
 * Robolectric tests that drive MainActivity through the Compose test rule and check screens only
 * by their visible texts. Once per class, before any test, a TiendaApi HTTP server is started and
 * the system property URL_API is set to its address. The server's stock and sales therefore
 * persist across all tests in the class. Answers from the network arrive asynchronously, so any
 * text that depends on them is awaited with esperar before assertions run.
 */
package com.example.electronicosapp

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.TiendaApi

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val regla = createAndroidComposeRule<MainActivity>()

    companion object {
        @BeforeClass @JvmStatic fun iniciarApi() {
            // Port 0 lets the system choose a free port, which is then read back from the server's
            // address.
            System.setProperty("URL_API", "http://127.0.0.1:${TiendaApi.iniciar(0).address.port}/api_tienda/scripts/")
        }
    }

    /**
     * Waits up to 10 seconds for any node showing the text, and throws on timeout.
     */
    private fun esperar(texto: String) = regla.waitUntil(10_000) { regla.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Clearing first keeps a second search from appending its ID to the previous one.
     */
    private fun buscar(id: String) {
        regla.onNodeWithText("Ventas").performClick()
        regla.onNodeWithText("ID Producto").performTextClearance()
        regla.onNodeWithText("ID Producto").performTextInput(id)
        regla.onNodeWithText("BUSCAR").performClick()
    }

    @Test fun inicioYBarraInferior() {
        regla.onNodeWithText("MI TIENDA").assertExists()
        listOf("Laptops", "Celulares", "Accesorios", "Componentes").forEach { regla.onNodeWithText(it).assertExists() }
        regla.onNodeWithText("Inicio").assertIsSelected()
        regla.onNodeWithText("Ventas").performClick().assertIsSelected()
        regla.onNodeWithText("REGISTRAR VENTA").assertExists()
        regla.onNodeWithText("Reporte").performClick().assertIsSelected()
        regla.onNodeWithText("REPORTE GENERAL").assertExists()
    }

    @Test fun categoriaMuestraSusProductos() {
        regla.onNodeWithText("Celulares").performClick()
        regla.onNodeWithText("PRODUCTOS: Celulares").assertExists()
        esperar("Samsung Galaxy A54")
        regla.onNodeWithText("Motorola Moto G84").assertExists()
        // An accessory must not appear, proving the list is filtered by category.
        regla.onNodeWithText("Mouse Logitech M170").assertDoesNotExist()
    }

    @Test fun buscarProductoYStock() {
        // ID 99 is absent from the products, so the search fails.
        buscar("99")
        esperar("Producto no encontrado")
        buscar("8")
        esperar("Producto encontrado")
        listOf("Teclado Redragon Kumara", "150.00", "15").forEach { regla.onNodeWithText(it).assertExists() }
        // Confirming with the quantity field still empty gives the invalid-quantity message. The
        // button is scrolled into view first.
        regla.onNodeWithText("CONFIRMAR VENTA").performScrollTo().performClick()
        regla.onNodeWithText("Cantidad no válida").assertExists()
        // 16 is one more than the stock of 15 shown for product 8.
        regla.onNodeWithText("Cantidad").performTextInput("16")
        regla.onNodeWithText("CONFIRMAR VENTA").performScrollTo().performClick()
        regla.onNodeWithText("No hay suficiente stock").assertExists()
    }

    @Test fun ventaConReciboYReporte() {
        buscar("2")
        esperar("Producto encontrado")
        regla.onNodeWithText("Nombre Cliente").performTextInput("Ana Torres")
        regla.onNodeWithText("Cantidad").performTextInput("2")
        // 2 units give 6400.0, so product 2 costs 3200; the text shows a Double's default form.
        regla.onNodeWithText("TOTAL A PAGAR: S/. 6400.0").assertExists()
        regla.onNodeWithText("CONFIRMAR VENTA").performScrollTo().performClick()
        esperar("Venta Exitosa")
        // The receipt can be read as plain text only because the test's PdfDocument shadow writes
        // the drawn lines that way.
        val recibo = File(regla.activity.filesDir, "recibo_2.pdf").readText()
        assertTrue(recibo, recibo.contains("Cliente: Ana Torres") && recibo.contains("Total: S/ 6400.0"))
        regla.onNodeWithText("Reporte").performClick()
        // The report shows two decimals, "6400.00", and a sale count of 1, which holds only if no
        // other test in the class has recorded a sale.
        esperar("S/. 6400.00")
        regla.onNodeWithText("1").assertExists()
    }
}
