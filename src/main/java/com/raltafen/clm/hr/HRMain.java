/*
 * Command-line entry point that reads an XML request file as UTF-8, hands its text to the HR
 * client from the Spring factory and writes the returned XML to the output file in UTF-8.
 */
package com.raltafen.clm.hr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * programme principal hr
 *
 * 
 */
public class HRMain {

	public static void main(String[] args) {
		try {
			// Exactly two arguments are needed, input path first and output path second; any other
			// count prints the usage and exits with status -1.
			if (args.length != 2) {
				System.err.println("usage : java -cp lgc-crossway.jar com.raltafen.clm.hr.HRMain <chemin du fichier XML en entrée> <chemin du fichier XML en sortie>");
				System.exit(-1);
			}
			String inputXmlPath = args[0];
			String xmlInput = FileUtils.readFileToString(new File(inputXmlPath), "UTF-8");
			HRClient hrClient = HRClient.Factory.getInstance();
			String outputXml = hrClient.retrieveHR(xmlInput);
			String outputXmlPath = args[1];
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outputXmlPath), "UTF-8");
			IOUtils.write(outputXml, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			System.err.println("Erreur lors de l'appel à l'API HR!");
			e.printStackTrace();
			System.exit(-1);
		}
	}
	

}
