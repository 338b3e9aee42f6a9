/*
 * Builds a Compose storefront: a scaffold with a top bar and bottom navigation hosts four routes
 * for categories, a product list per category, a sales form and a summary report. The sales screen
 * talks to the API directly through Volley. The list and report screens hand loading to helpers
 * and receive results through callbacks. Each screen keeps what it shows in remembered Compose
 * state, and response callbacks overwrite that state. On the sales screen a product lookup must
 * succeed before the sale form appears; a successful sale then generates a receipt and hides the
 * form again.
 */
package com.example.electronicosapp

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

// The system property URL_API points the app at another address (the tests use the API stand-in).
val URL_API: String = System.getProperty("URL_API", "https://tienda.example/api_tienda/scripts/")

/**
 * Entry activity whose whole UI is the Navegacion composable, so navigation state lives in
 * Compose.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Navegacion() }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Navegacion() {
    val nav = rememberNavController()
    // Tab state starts at "home", the same route the NavHost starts on, and is shared only with
    // the bottom bar content; the NavHost never reads it.
    val tabSeleccionada = remember { mutableStateOf("home") }
    Scaffold(
        topBar = { TopAppBar(title = { Text("MI TIENDA") }) },
        bottomBar = {
            NavigationBar(containerColor = Color.White) {
                NavigationBarContent(nav, tabSeleccionada)
            }
        }
    ) {
        // The scaffold's inner padding is applied so screens are not drawn under the top or bottom
        // bar.
        NavHost(nav, "home", Modifier.padding(it)) {
            composable("home") { PantallaInicio(nav) }
            // The category comes from the route path; if the argument is absent the list screen
            // gets an empty string rather than null.
            composable("lista/{cat}") { PantallaLista(it.arguments?.getString("cat") ?: "", nav) }
            composable("ventas") { PantallaVentas() }
            composable("reporte") { PantallaReporte() }
        }
    }
}

// 1. PANTALLA INICIO
@Composable
fun PantallaInicio(nav: NavHostController) {
    // Fixed category names; each becomes a row in the lazy list and is passed with the nav
    // controller to CategoriaItem.
    val lista = listOf("Laptops", "Celulares", "Accesorios", "Componentes")
    Column(modifier = Modifier.padding(16.dp)) {
        Text("CATEGORÍAS", fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 10.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(lista) { CategoriaItem(it, nav) }
        }
    }
}

// 2. PANTALLA LISTA
@Composable
fun PantallaLista(categoria: String, nav: NavHostController) {
    val ctx = LocalContext.current
    // Starts empty, so the list renders nothing until the loader's callback replaces it.
    var productos by remember { mutableStateOf(listOf<Producto>()) }
    // Keyed on categoria, so switching category cancels this effect and loads again; the callback
    // assigns the new list, which triggers recomposition.
    LaunchedEffect(categoria) { FetchProductos(ctx, categoria, productos) { productos = it } }
    Column(modifier = Modifier.padding(16.dp)) {
        Text("PRODUCTOS: $categoria", fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 10.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(productos) { ProductoItem(it) }
        }
    }
}

// 3. PANTALLA VENTAS
@Composable
fun PantallaVentas() {
    val ctx = LocalContext.current
    // One request queue for the screen, stopped when the screen leaves composition.
    val cola = remember(ctx) { Volley.newRequestQueue(ctx) }
    DisposableEffect(cola) { onDispose { cola.stop() } }
    // ID, client, quantity and date are kept as State holders as well as delegated vars because
    // VentaRequest receives the holders themselves, while the text fields use the delegated
    // values.
    val idProdState = remember { mutableStateOf("") }
    var idProd by idProdState
    var nomProd by remember { mutableStateOf("") }
    var precio by remember { mutableStateOf("") }
    var stock by remember { mutableStateOf("") }
    val clienteState = remember { mutableStateOf("") }
    var cliente by clienteState
    val cantState = remember { mutableStateOf("") }
    var cant by cantState
    // The date field starts with fixed text and is sent as typed; no format check is done here.
    val fechaState = remember { mutableStateOf("2025-01-01") }
    var fecha by fechaState
    // Status line shared by every branch below: lookup, validation and both sale outcomes all
    // write here.
    var msj by remember { mutableStateOf("Ingrese ID Producto") }

    Column(modifier = Modifier.padding(20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(15.dp)) {
        Text("REGISTRAR VENTA", style = MaterialTheme.typography.titleLarge)

        Row(verticalAlignment = Alignment.Top) {
            OutlinedTextField(value = idProd, onValueChange = { idProd = it }, label = { Text("ID Producto") }, modifier = Modifier.weight(1f), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            Spacer(Modifier.width(10.dp))
            // Looks up the product by the typed ID, URL-encoded so spaces or symbols cannot break
            // the query string. Only the first element of the returned array is used, and an empty
            // array means not found. A Volley error shows a network message without clearing
            // earlier fields.
            Button(onClick = {
                cola.add(JsonArrayRequest(Request.Method.GET, "${URL_API}consultar_producto.php?id_producto=${Uri.encode(idProd)}", null, { res ->
                    if (res.length() > 0) { val o = res.getJSONObject(0); nomProd = o.getString("nombre"); precio = o.getString("precio"); stock = o.getString("stock"); msj = "Producto encontrado" } else { msj = "Producto no encontrado" }
                }, { msj = "Error red" }))
            }, modifier = Modifier.padding(top = 8.dp), shape = RoundedCornerShape(4.dp)) { Text("BUSCAR") }
        }

        // The sale form exists only after a successful lookup; clearing nomProd after a sale hides
        // it again.
        if(nomProd.isNotEmpty()) {
            // Name, price and stock come from the lookup and are read-only, since the total and
            // the stock check read them.
            OutlinedTextField(value = nomProd, onValueChange = {}, readOnly = true, label = { Text("Nombre Producto") }, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(value = precio, onValueChange = {}, readOnly = true, label = { Text("Precio S/") }, modifier = Modifier.weight(1f))
                OutlinedTextField(value = stock, onValueChange = {}, readOnly = true, label = { Text("Stock") }, modifier = Modifier.weight(1f))
            }
            OutlinedTextField(value = cliente, onValueChange = { cliente = it }, label = { Text("Nombre Cliente") }, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(value = fecha, onValueChange = { fecha = it }, label = { Text("Fecha") }, modifier = Modifier.weight(1f))
                OutlinedTextField(value = cant, onValueChange = { cant = it }, label = { Text("Cantidad") }, modifier = Modifier.weight(1f), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            }

            // Recomputed on each recomposition from the text fields, with unparsable input
            // counting as zero. For example, precio "12.50" and cant "3" give 37.5, and cant "abc"
            // gives 0.0.
            val total = (precio.toDoubleOrNull() ?: 0.0) * (cant.toIntOrNull() ?: 0)
            Text("TOTAL A PAGAR: S/. $total", fontWeight = FontWeight.Bold, fontSize = 20.sp)

            // Checks run in order: the quantity must parse as an integer, then it must not exceed
            // stock. For example, stock "5" with cant "6" shows the stock message and sends
            // nothing, while equal values are allowed.
            Button(onClick = {
                if (cant.toIntOrNull() == null) { msj = "Cantidad no válida" } else if (cant.toInt() <= stock.toInt()) {
                    // The total sent is the one computed at this recomposition and captured by the
                    // click lambda.
                    cola.add(VentaRequest(total, idProdState, clienteState, fechaState, cantState,
                        { r ->
                            if (JSONObject(r).getString("resultado") == "1") {
                                // Success is judged only by "resultado" being the string "1"; any
                                // other value shows the save error.
                                msj = "Venta Exitosa"
                                // Receipt data is built from the current field values before any
                                // of them are cleared.
                                val data = VentaData(idProd, cliente, fecha, cant, precio, total.toString())
                                PDFManager.generarRecibo(ctx, data)
                                // Only the product name and ID are reset; client, date, quantity,
                                // price and stock keep their text for the next sale.
                                nomProd=""; idProd=""
                            } else { msj = "Error al guardar" }
                        }, { msj = "Error conexión" }))
                } else { msj = "No hay suficiente stock" }
            }, modifier = Modifier.fillMaxWidth().height(50.dp), colors = ButtonDefaults.buttonColors(containerColor = Color.Black), shape = RoundedCornerShape(4.dp)) { Text("CONFIRMAR VENTA") }
        }
        // Always drawn in red, including success messages.
        Text(msj, color = Color.Red)
    }
}

// 4. PANTALLA REPORTE (CON TARJETA)
@Composable
fun PantallaReporte() {
    val ctx = LocalContext.current
    // Placeholders shown until the report callback delivers both values as strings.
    var ventas by remember { mutableStateOf("0") }
    var ingresos by remember { mutableStateOf("0.0") }

    // Keyed on Unit, so the report loads once each time this screen enters composition.
    LaunchedEffect(Unit) { CargarReporte(ctx) { v, i -> ventas = v; ingresos = i } }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("REPORTE GENERAL", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(30.dp))

        // TARJETA BLANCA
        Card(
            modifier = Modifier.padding(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White), // Fondo blanco
            border = BorderStroke(1.dp, Color.Black) // Borde negro
        ) {
            Column(modifier = Modifier.padding(30.dp), horizontalAlignment = Alignment.CenterHorizontally) {

                Text("Ventas Totales", color = Color.Gray)
                // Values are displayed exactly as received, without number formatting.
                Text(ventas, style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Bold)

                Spacer(Modifier.height(20.dp))

                Text("Ingresos Generados", color = Color.Gray)
                Text("S/. $ingresos", style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Bold)
            }
        }
    }
}
