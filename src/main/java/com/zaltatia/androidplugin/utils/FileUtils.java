/*
 * A file copy that reports failures through LogHelpers instead of throwing.
 */
package com.zaltatia.androidplugin.utils;

import com.zaltatia.androidplugin.LogHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the preference stores.
 */
public class FileUtils
{
	/** Copies source over destination; a failure, such as a missing source, is logged. */
	public static void copyFile(File source, File destination) {
		// FileOutputStream creates or truncates the destination. try-with-resources closes both
		// streams even when the copy fails.
		try (FileInputStream in = new FileInputStream(source);
				FileOutputStream out = new FileOutputStream(destination)) {
			// Copies from offset 0 for the source's full size.
			in.getChannel().transferTo(0, in.getChannel().size(), out.getChannel());
		} catch (IOException e) {
			LogHelpers.logError("Copying " + source + " to " + destination, e);
		}
	}
}
