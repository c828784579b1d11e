package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Makes the files the stand-in serves: plain PNG pictures (a colour and a shape picked from
 * the name, so different things look different) and APK files, which are small zip archives of
 * an exact size (the app measures download progress against kilobyte * 1024) with the app's binary
 * AndroidManifest.xml, so the phone reads their package name, label and version.
 */
final class Files {

	private Files() {
	}

	static byte[] png(int w, int h, String seed) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int hash = seed.hashCode();
		Color back = Color.getHSBColor(((hash >>> 8) % 360) / 360f, 0.55f, 0.85f);
		g.setColor(back);
		g.fillRect(0, 0, w, h);
		g.setColor(back.darker().darker());
		int m = Math.min(w, h);
		if ((hash & 1) == 0) {
			g.fillOval((w - m / 2) / 2, (h - m / 2) / 2, m / 2, m / 2);
		} else {
			g.fillRect((w - m / 2) / 2, (h - m / 2) / 2, m / 2, m / 2);
		}
		g.setColor(Color.WHITE);
		g.fillRect(0, h - Math.max(2, h / 12), w, Math.max(2, h / 12));
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A zip archive of exactly size bytes, naming the package it stands for. */
	static byte[] apk(String pkg, String label, int size) {
		int fill = Math.max(0, size - 600);
		while (true) {
			byte[] zip = zip(pkg, label, fill, "");
			int pad = size - zip.length;
			if (pad >= 0 && pad <= 60000) {
				StringBuilder comment = new StringBuilder(pad);
				for (int i = 0; i < pad; i++) {
					comment.append(' ');
				}
				return zip(pkg, label, fill, comment.toString());
			}
			if (fill == 0) {
				return zip;
			}
			fill = Math.max(0, fill - 256);
		}
	}

	private static byte[] zip(String pkg, String label, int fill, String comment) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
			// the binary manifest made by manifests/make.sh (aapt), when there is one for pkg
			InputStream manifest = Files.class.getResourceAsStream("manifests/" + pkg + ".xml");
			if (manifest != null) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(manifest.readAllBytes());
				manifest.close();
				zip.closeEntry();
			}
			zip.putNextEntry(new ZipEntry("META-INF/stub.txt"));
			zip.write(("package=" + pkg + "\nlabel=" + label + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			byte[] data = new byte[fill];
			new Random(pkg.hashCode()).nextBytes(data);
			ZipEntry entry = new ZipEntry("assets/data.bin");
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(fill);
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(data);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(data);
			zip.closeEntry();
			zip.setComment(comment);
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
