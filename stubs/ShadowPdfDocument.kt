// Stand-in for Android's PdfDocument (the host's PDF renderer), whose native part Robolectric lacks.
// Registered for every test in src/test/resources/robolectric.properties (shadows=), which also
// turns on Robolectric's native graphics. Each page gets a Canvas over a Bitmap, so the app's
// drawing code runs unchanged through Android's own graphics; writeTo puts each page's picture into
// a real PDF with PDFBox, and lays the text that was drawn on it over the picture as invisible text,
// so the file can be looked at (pdftoppm) and its text read back (PDFTextStripper).
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<PdfDocument.PageInfo>()
    private val canvases = mutableListOf<PageCanvas>()

    @Implementation
    protected fun __constructor__() {
    }

    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page =
        ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, PageCanvas(pageInfo.pageWidth, pageInfo.pageHeight)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo)
        )

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        pages += page.info
        canvases += page.canvas as PageCanvas
    }

    @Implementation
    protected fun getPages(): List<PdfDocument.PageInfo> = pages.toList()

    @Implementation
    protected fun writeTo(out: OutputStream) {
        PDDocument().use { doc ->
            val font = javaClass.classLoader!!.getResourceAsStream(FONT)!!.use { PDType0Font.load(doc, it) }
            for (canvas in canvases) {
                val page = PDPage(PDRectangle(canvas.width.toFloat(), canvas.height.toFloat()))
                doc.addPage(page)
                PDPageContentStream(doc, page).use { content ->
                    val image = LosslessFactory.createFromImage(doc, canvas.picture())
                    content.drawImage(image, 0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
                    content.setRenderingMode(RenderingMode.NEITHER)
                    for (t in canvas.texts) {
                        val text = t.text.filter { c -> runCatching { font.encode(c.toString()) }.isSuccess }
                        val width = font.getStringWidth(text) / 1000f * t.size
                        if (text.isBlank() || width <= 0f) continue
                        content.beginText()
                        content.setFont(font, t.size)
                        content.setHorizontalScaling(100f * t.width / width)
                        content.newLineAtOffset(t.left, canvas.height - t.baseline)
                        content.showText(text)
                        content.endText()
                    }
                }
            }
            doc.save(out)
        }
    }

    @Implementation
    protected fun close() {
    }

    @Implementation
    protected fun finalize() {
    }

    /** A text drawn on a page: where it starts, its baseline, its size and drawn width, in points. */
    class DrawnText(val text: String, val left: Float, val baseline: Float, val size: Float, val width: Float)

    /** A page's canvas: draws into a bitmap of SCALE pixels per point and notes each text drawn. */
    class PageCanvas private constructor(
        private val bitmap: Bitmap,
        private val pageWidth: Int,
        private val pageHeight: Int
    ) : Canvas(bitmap) {
        constructor(width: Int, height: Int) :
            this(Bitmap.createBitmap(width * SCALE, height * SCALE, Bitmap.Config.ARGB_8888), width, height)

        val texts = mutableListOf<DrawnText>()

        init {
            drawColor(Color.WHITE)
            scale(SCALE.toFloat(), SCALE.toFloat())
        }

        override fun getWidth(): Int = pageWidth

        override fun getHeight(): Int = pageHeight

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            val width = paint.measureText(text)
            val left = when (paint.textAlign) {
                Paint.Align.CENTER -> x - width / 2
                Paint.Align.RIGHT -> x - width
                else -> x
            }
            texts += DrawnText(text, left, y, paint.textSize, width)
            super.drawText(text, x, y, paint)
        }

        fun picture(): BufferedImage {
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            return BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, w, h, pixels, 0, w) }
        }
    }

    companion object {
        /** Bitmap pixels per PDF point: 3 gives 216 dpi pictures. */
        const val SCALE = 3

        /** Android's own font, which Robolectric's native graphics ships on the class path. */
        const val FONT = "fonts/Roboto-Regular.ttf"
    }
}
