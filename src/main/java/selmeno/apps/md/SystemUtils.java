/*
 * Scans /proc/meminfo line by line until the MemTotal entry and closes the reader on every path.
 */
package selmeno.apps.md;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtils {

	/**
	 * Total memory in kB, from the MemTotal line of /proc/meminfo.
	 */
	public static long getMemoryTotal() throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		try {
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Stripping every non-digit turns "MemTotal: 2048 kB" into 2048.
				if (line.startsWith("MemTotal:"))
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
			}
		} finally {
			reader.close();
		}
		throw new IOException("MemTotal not found");
	}
}
