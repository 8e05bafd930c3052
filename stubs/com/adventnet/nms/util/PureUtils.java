// Stand-in for the server's path utility: the server's home folder (system property opm.home, by default the working
// folder), ending in a separator.
package com.adventnet.nms.util;

import java.io.File;

public class PureUtils {

	public static String rootDir = new File(System.getProperty("opm.home", ".")).getAbsolutePath() + File.separator;
}
