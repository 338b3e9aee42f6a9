/*
 * Posts a sale to the guardar_venta.php endpoint with Volley, taking the form fields from Compose
 * state.
 */
package com.example.electronicosapp

import androidx.compose.runtime.MutableState
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * The four states are read only in getParams, so the request sends their values at that time, not
 * at construction.
 */
class VentaRequest(
    private val total: Double,
    private val idProdState: MutableState<String>,
    private val clienteState: MutableState<String>,
    private val fechaState: MutableState<String>,
    private val cantidadState: MutableState<String>,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(
    Request.Method.POST,
    "${URL_API}guardar_venta.php",
    listener,
    errorListener
) {

    /**
     * Volley form-encodes this map as the POST body, and total.toString() gives 2.5 as "2.5" and
     * 1e7 as "1.0E7".
     */
    override fun getParams(): Map<String, String> {
        return mapOf(
            "id_producto" to idProdState.value,
            "nombre_cliente" to clienteState.value,
            "fecha" to fechaState.value,
            "cantidad" to cantidadState.value,
            "total" to total.toString()
        )
    }
}
