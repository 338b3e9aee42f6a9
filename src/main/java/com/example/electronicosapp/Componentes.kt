/*
 * Holds the product record, the Compose pieces the screens reuse, and the Volley calls that fill
 * them with data. Navigation uses the routes "home", "ventas", "reporte" and "lista/<category>".
 * The bottom bar's selection lives in a MutableState owned by the caller, and a click updates it
 * together with the back stack. Network results never come back as return values: each request
 * runs on a fresh Volley queue, and its data arrives later through onResult.
 */
package com.example.electronicosapp

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley

/**
 * Every field is kept as the string the API's JSON gives, so price and stock must be parsed before
 * any arithmetic.
 */
data class Producto(val idProducto: String, val nombre: String, val precio: String, val stock: String, val categoria: String)

// The bottom bar's items: the one whose route tabSeleccionada holds shows selected.
@Composable
fun RowScope.NavigationBarContent(nav: NavHostController, tabSeleccionada: MutableState<String>) {
    /**
     * Each triple is a route, a label and an icon; nav.navigate needs every route to exist in the
     * controller's graph, and launchSingleTop keeps a second click on the current tab from
     * stacking another copy of it.
     */
    listOf(Triple("home", "Inicio", Icons.Filled.Home), Triple("ventas", "Ventas", Icons.Filled.ShoppingCart), Triple("reporte", "Reporte", Icons.Filled.Info)).forEach { (ruta, nombre, icono) ->
        NavigationBarItem(selected = tabSeleccionada.value == ruta, onClick = { tabSeleccionada.value = ruta; nav.navigate(ruta) { launchSingleTop = true } }, icon = { Icon(icono, null) }, label = { Text(nombre) })
    }
}

@Composable
fun CategoriaItem(nombre: String, nav: NavHostController) {
    // The category name goes into the route unchanged as its last segment, e.g. "lista/Celulares".
    Card(onClick = { nav.navigate("lista/$nombre") }, modifier = Modifier.fillMaxWidth()) {
        Text(nombre, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
    }
}

@Composable
fun ProductoItem(producto: Producto) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(producto.nombre, fontWeight = FontWeight.Bold)
            // Values are printed exactly as received, e.g. "ID 8 - S/ 150.00 - Stock: 15".
            Text("ID ${producto.idProducto} - S/ ${producto.precio} - Stock: ${producto.stock}")
        }
    }
}

// Hands the category's products to onResult; on a network error the current list stays.
fun FetchProductos(ctx: Context, categoria: String, productos: List<Producto>, onResult: (List<Producto>) -> Unit) {
    // The category is URL-encoded so spaces or accents survive in the query, and URL_API is joined
    // without a separator, so it must end in "/". Each array element is read through its five keys
    // with getString.
    Volley.newRequestQueue(ctx).add(JsonArrayRequest(Request.Method.GET, "${URL_API}listar_productos.php?categoria=${Uri.encode(categoria)}", null, { res ->
        onResult((0 until res.length()).map { res.getJSONObject(it) }.map { o -> Producto(o.getString("id_producto"), o.getString("nombre"), o.getString("precio"), o.getString("stock"), o.getString("categoria")) })
    }, { onResult(productos) }))
}

// Hands the number of sales and the income to onResult.
fun CargarReporte(ctx: Context, onResult: (String, String) -> Unit) {
    // Only the first element of the array is read. The error listener is null, so on failure
    // onResult is never called and the caller keeps what it showed.
    Volley.newRequestQueue(ctx).add(JsonArrayRequest(Request.Method.GET, "${URL_API}reporte_ventas.php", null, { res ->
        val o = res.getJSONObject(0); onResult(o.getString("ventas"), o.getString("ingresos"))
    }, null))
}
