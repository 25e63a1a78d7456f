/*
 * Fetches a date-stamped JSON feed over HTTP, saves it as family.json in a json-cnr folder on
 * external storage, then deserializes that file with Jackson into a ROOT and returns its data
 * part. init drives the flow: downloadJsonFile first calls createFileAndDirectory to set the
 * jsonFile field, then streams the response into that file, and only then does init open a parser
 * on it. Failures are printed and rethrown, and the streams, parser and connection are closed in
 * finally blocks. Each instance keeps one mapper and one factory and reuses them on every call.
 */
package com.melnenix.android.cnr.parser;

import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnenix.android.cnr.json.model.Family;
import com.melnenix.android.cnr.json.model.ROOT;
import com.melnenix.android.cnr.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RootParser {

	private static final String LOG_TAG = "RootParser"; 
	private static final boolean isLogged = true;
	private static final boolean LOGV = true;

	public static final String INIT_DATABASE = "Initialisation de la base de données";

	/**
	 * Where the download is written and where the parser reads from; it stays null until
	 * createFileAndDirectory runs.
	 */
	private File jsonFile;
	private File jsonOutputFile;
	// The system property "cnr.data.url" replaces this address.
	private static final String DL_URL = "http://www.feeds.example/index.php/DataIphone/data/delta/";

	private ObjectMapper objectMapper = null;
	private JsonFactory jsonFactory = null;
	private JsonParser jp = null;
	private String res = null;
	private ROOT root = null;
	private List<Family> resFamilyList = null;

	public RootParser() {
		objectMapper = new ObjectMapper();
		jsonFactory = new JsonFactory();
	}

	/**
	 * Each call downloads the feed again before parsing it; any download or parse failure
	 * propagates as an IOException, and in that case nothing is returned.
	 */
	public ROOT.DATA init() throws IOException {
		downloadJsonFile();

		try {
			Log.d(LOG_TAG, "Début de la création du parser");
			jp = jsonFactory.createJsonParser(jsonFile);
			Log.d(LOG_TAG, "Fin de la création du parser");
			// Set before readValue so that JSON fields with no matching ROOT property are skipped
			// instead of failing the whole parse.
			objectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			Log.d(LOG_TAG, "Début de la construction de l'objet ROOT");
			root = objectMapper.readValue(jp, ROOT.class);
			if (LOGV) 
				Log.d(LOG_TAG, "Fin de la construction de l'objet ROOT");
			
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			FileUtils.close(jp);
		}
		return root.getData();
	}

	// Downloads the delta feed for today's date into the local JSON file.
	private void downloadJsonFile() throws IOException {
		URL url = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		FileOutputStream fileOutput = null;
		try {
			byte[] buffer = null;
			int bufferLength = 0;

			createFileAndDirectory();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd-MM-yyyy");
			Date aujourdhui = new Date();
			// The request URL is the base followed by today's date as day, month and four-digit
			// year joined by hyphens, taken from the device clock in its default time zone.
			url = new URL(System.getProperty("cnr.data.url", DL_URL) + simpleDateFormat.format(aujourdhui));

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);

			urlConnection.connect();
			// Opening without append replaces whatever an earlier call left in family.json.
			fileOutput = new FileOutputStream(jsonFile);

			inputStream = urlConnection.getInputStream();

			buffer = new byte[1024];

			// Copies the body in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}

			fileOutput.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			FileUtils.close(fileOutput);
			FileUtils.close(inputStream);
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	private void createFileAndDirectory() throws FileNotFoundException {
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		String jsonDirectory_path = extStorageDirectory + "/json-cnr";
		// Resolves to the json-cnr folder under external storage; mkdirs also creates any missing
		// parent folders.
		jsonOutputFile = new File(jsonDirectory_path, "/");
		if (!jsonOutputFile.exists()) {
			jsonOutputFile.mkdirs();
		}
		jsonFile = new File(jsonOutputFile, "family.json");
	}
}
