// Stand-in for Minecraft's draw context: draws into a headless java.awt image, blending with each colour's alpha,
// and counts the fills and textures drawn. It is not Minecraft's renderer.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class class_332 {
	public final BufferedImage image;
	public final List<class_2960> textures = new ArrayList<>();
	public int fills;
	private final Graphics2D graphics;
	private final class_3300 resources;

	public class_332(int width, int height, class_3300 resources) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();
		this.resources = resources;
	}

	public int method_51421() {
		return image.getWidth();
	}

	public int method_51443() {
		return image.getHeight();
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		fills++;
		graphics.setComposite(AlphaComposite.SrcOver);
		graphics.setColor(new Color(color, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void method_25293(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
		textures.add(texture);
		Path file = resources.method_14488(texture.method_12832(), texture::equals).get(texture);
		// Throws where Minecraft would draw its missing-texture pattern.
		if (file == null) throw new IllegalStateException("Missing texture " + texture);
		BufferedImage art;
		try {
			art = ImageIO.read(file.toFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// u, v and the region are in texture units; the image may have another size.
		double sx = (double)art.getWidth() / textureWidth, sy = (double)art.getHeight() / textureHeight;
		// Uses only the colour's alpha; Minecraft also tints by its red, green and blue.
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (color >>> 24) / 255f));
		graphics.drawImage(art, x, y, x + width, y + height, (int)(u * sx), (int)(v * sy), (int)((u + regionWidth) * sx), (int)((v + regionHeight) * sy), null);
	}
}
