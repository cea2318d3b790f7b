/*
 * Drives the command-line entry point end to end: HRMain.main reads the request XML from the first
 * argument's file and writes the response XML to the second path, both inside a JUnit temporary
 * folder.
 */
package com.raltafen.clm.hr;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HRMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void requestFileInReponseHRFileOut() throws Exception {
		File in = folder.newFile("requete.xml");
		File out = new File(folder.getRoot(), "reponse.xml");
		Files.writeString(in.toPath(), HRTestSupport.toXml(HRTestSupport.startServerAndRequest()));
		HRMain.main(new String[] { in.getPath(), out.getPath() });
		String xml = Files.readString(out.toPath());
		assertTrue(xml, xml.contains("<reponseHR>") && xml.contains("<completude "));
		// The sample request must yield one section element for each of these seven natures.
		for (String nature : new String[] { "AM", "RD", "LB", "OF", "IJ", "CP", "TR" }) {
			assertTrue(nature, xml.contains("<section nom=\"" + nature + "\">"));
		}
	}
}
