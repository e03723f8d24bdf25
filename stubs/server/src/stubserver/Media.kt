// Part of the stand-in for the app's backend (not the real server): cover images, generated as
// plain one-colour PNG placeholders (one colour per song number).
package stubserver

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

internal fun coverPng(n: Int, size: Int = 240): ByteArray {
    val rgb = Color.HSBtoRGB((n * 0.618034f) % 1f, 0.55f, 0.8f)
    val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
    img.setRGB(0, 0, size, size, IntArray(size * size) { rgb }, 0, size)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

internal fun StubServer.mediaRoutes() {
    route("GET", "/uploads/covers/([0-9]+)\\.png") { c -> c.send(200, "image/png", coverPng(c.params[0].toInt())) }
}
