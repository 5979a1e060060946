package com.lvrenyang.dsserialport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DSSerialPortFinder {
	/**
	 * Paths under /dev of every tty driver of type "serial" in /proc/tty/drivers, for example
	 * /dev/ttyS0. Never null; empty when nothing is found or on any error.
	 */
	public String[] getAllDevicesPath()
	{
		List<String> paths = new ArrayList<String>();
		try {
			BufferedReader r = new BufferedReader(new FileReader("/proc/tty/drivers"));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					// name, node prefix, major, minor(s), type. The prefix is taken from the end
					// so a driver name with spaces does not shift it.
					String[] w = line.trim().split("\\s+");
					if (w.length < 5 || !w[w.length - 1].equals("serial"))
						continue;
					String prefix = w[w.length - 4];
					File[] files = new File("/dev").listFiles();
					if (files == null)
						continue;
					Arrays.sort(files);
					for (File f : files) {
						String path = f.getAbsolutePath();
						if (path.startsWith(prefix) && !paths.contains(path))
							paths.add(path);
					}
				}
			} finally {
				r.close();
			}
		} catch (Throwable t) {
			// Unreadable (some Android versions deny /proc/tty/drivers to apps): keep what was
			// found, possibly nothing.
		}
		return paths.toArray(new String[paths.size()]);
	}
}
