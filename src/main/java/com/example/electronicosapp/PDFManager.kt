/*
 * Renders one sale as a single-page receipt with the platform PdfDocument and saves it in the
 * app's private files directory.
 */
package com.example.electronicosapp

import android.content.Context
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.File

data class VentaData(val idProd: String, val cliente: String, val fecha: String, val cant: String, val precio: String, val total: String)

object PDFManager {
    // Writes the sale's receipt as recibo_<idProd>.pdf in the app's files.
    fun generarRecibo(ctx: Context, data: VentaData) {
        val doc = PdfDocument()
        // A 300 by 300 point page, numbered 1.
        val page = doc.startPage(PdfDocument.PageInfo.Builder(300, 300, 1).create())
        // Lines start at y=40 and sit 30 points apart, so the seventh is at y=220, still on the
        // page.
        listOf("RECIBO DE VENTA", "Producto: ${data.idProd}", "Cliente: ${data.cliente}", "Fecha: ${data.fecha}",
            "Cantidad: ${data.cant}", "Precio: S/ ${data.precio}", "Total: S/ ${data.total}")
            .forEachIndexed { i, linea -> page.canvas.drawText(linea, 20f, 40f + 30 * i, Paint()) }
        // The page must be finished before writeTo, which rejects a document with an open page.
        doc.finishPage(page)
        // A second sale of the same idProd overwrites the earlier receipt.
        File(ctx.filesDir, "recibo_${data.idProd}.pdf").outputStream().use { doc.writeTo(it) }
        doc.close()
    }
}
