/*
 * Runs one of fourteen console jobs that compare, translate, rename or repair entries in
 * properties files, in the translation documents built from them, and in source files. main reads
 * a menu choice from standard input and calls one private static method. Each method takes its
 * input paths from the matching FUNCTIONn constant when it is non-empty, and otherwise asks for
 * them; it asks again, at most three times in all, when a file cannot be opened. Most methods read
 * raw lines and split each at its first '=' into key and value, using the private lookup helpers
 * that rescan a file by path. Results collect in StringBuffers and are appended to fixed output
 * files through writeResultToFile; option 13 instead overwrites the source files it changes.
 */
package com.alroza.utility.i18n;

import com.alroza.utility.IdleResourceUtil;
import com.alroza.utility.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is for i18n development.
 */
public class i18nPropertiesTool {

	/**
	 * Output names are relative, so the files land in the working directory; writeResultToFile
	 * opens them in append mode, so the output of each run is added after that of earlier runs.
	 */
	private static String I18N_NO_MATCH_FILEPATH = "i18n_no_match.txt";
	private static String I18N_NO_TRANSLATE_FILEPATH = "i18n_no_translate.txt";
	private static String I18N_DOC_TO_TRANSLATION_AGENCY_FILEPATH = "i18n_document_to_translation_agency.txt";
	/**
	 * Several options (3, 4, 5, 6, 7, 8 and 14) all append their problem lines to this one file,
	 * each block headed by the paths it came from.
	 */
	private static String I18N_ERROR_FILEPATH = "error.txt";
	private static String I18N_REPLACE_PROPERTY_FROM_TRANSLATION_AGENCY_FILEPATH = "i18n_result.txt";
	private static String I18N_ADD_BACKSLASH_TO_TRANSLATION_AGENCY_FILEPATH = "add_backslash_result.txt";
	private static String I18N_SYNC_DIFF_LOCALE_FILEPATH = "sync_properties_result.txt";
	private static String I18N_SYNC_DIFF_LOCALE_LOST_FILEPATH = "sync_properties_lost.txt";
	private static String I18N_REPLACE_PROPERTY_FROM_TRANSLATION_AGENCY_FILEPATH_V2 = "i18n_v2_result.txt";
	private static String I18N_FIND_TRANSLATION_AGENCY_KEY = "i18n_key_result.txt";
	private static String I18N_REPLACE_CODE_FROM_PROPERTY = "i18n_replace_result.txt";
	private static String I18N_REPLACE_KEY_FROM_PROPERTY = "i18n_replace_key_result.txt";
	private static String I18N_NO_REPLACE_KEY_FROM_PROPERTY = "i18n_no_replace_key_result.txt";
	private static String I18N_REPLACE_KEY_BETWEEN_DIFF_LANG = "i18n_replace_key_diff_lang_result.txt";
	private static String I18N_ERASE_OLD_KEY_FROM_PROPERTY = "i18n_erase_old_key_result.txt";
	private static String I18N_REPLACE_FILE_IN_FOLDER = "i18n_replace_file_result.txt";
	/**
	 * Option 3 writes its blank-marker lines here, and option 14 reads a file in the same format
	 * to put the blanks back.
	 */
	private static String I18N_REMOVE_BLANK_KEY = "i18n_remove_blank_key_result.txt";
	private static String I18N_TRANSLATION_AGENCY_FILEPATH = "i18n_translation_agency.txt";
	
	/**
	 * Preset input paths, one group per menu option: an empty value makes that option prompt on
	 * the console; a non-empty value is used as-is and its prompt is skipped. The 'back' check
	 * still runs on the preset value.
	 */
	private static String FUNCTION1_DEFAULT_PROPERTY_SFECIFIC_FILEPATH = "";
	private static String FUNCTION1_I18N_PROPERTY_SFECIFIC_FILEPATH    = "";

	private static String FUNCTION2_I18N_PROPERTY_SFECIFIC_FILEPATH    = "";

	private static String FUNCTION3_I18N_PROPERTY_SFECIFIC_FILEPATH    = "";

	private static String FUNCTION4_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH = "";
	private static String FUNCTION4_I18N_PROPERTY_SFECIFIC_FILEPATH    = "";

	private static String FUNCTION5_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH = "";
	private static String FUNCTION5_I18N_PROPERTY_SFECIFIC_FILEPATH    = "";

	private static String FUNCTION6_I18N_PROPERTY_A_SFECIFIC_FILEPATH    = "";
	private static String FUNCTION6_I18N_PROPERTY_B_SFECIFIC_FILEPATH    = "";
	
	private static String FUNCTION7_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH = "";
	private static String FUNCTION7_I18N_PROPERTY_SFECIFIC_FILEPATH    = "";
	
	private static String FUNCTION8_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH = "";
	private static String FUNCTION8_I18N_PROPERTY_SFECIFIC_FILEPATH = "";
	
	private static String FUNCTION9_SOURCE_CODE_SFECIFIC_FILEPATH = "";
	private static String FUNCTION9_I18N_PROPERTY_SFECIFIC_FILEPATH = "";
	
	private static String FUNCTION10_I18N_PROPERTY_A_SFECIFIC_FILEPATH    = "";
	private static String FUNCTION10_I18N_PROPERTY_B_SFECIFIC_FILEPATH    = "";

	private static String FUNCTION11_I18N_PROPERTY_SFECIFIC_FILEPATH    = "";
	
	private static String FUNCTION12_I18N_PROPERTY_SFECIFIC_FILEPATH    = "";
	
	private static String FUNCTION13_SOURCE_CODE_SFECIFIC_FILEPATH = "";
	private static String FUNCTION13_I18N_PROPERTY_SFECIFIC_FILEPATH = "";
	
	private static String FUNCTION14_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH = "";
	private static String FUNCTION14_REMOVE_BLANK_AT_START_DOCUMENT_SFECIFIC_FILEPATH = "";
	
	/**
	 * Filled by allFiles with the source paths under a folder and read by replaceOldKeyInFolder;
	 * entries are only ever added, so the list keeps them for the life of the process.
	 */
	static ArrayList<String> SOURCE_CODE_LIST = new ArrayList<String>();

	/**
	 * Option 2 removes these words from each value, ignoring case and in array order, before
	 * looking for Latin letters, so a value whose only Latin text is one of these terms is not
	 * reported as untranslated. Each entry is used as a regular expression.
	 */
	static String[] properNouns = { "center", "agent", "client", "CL", "NCL",
			"ECO", "XMPP", "EMAIL", "SSL", "phrase key", "HTTPS", "HTTP",
			"LCD", "USB" };

	/**
	 * Prints the menu, then loops on the choice. After options 1 to 4 the loop breaks and the
	 * program prints "finish"; options 5 to 14 and unrecognised input go back to the prompt, so
	 * several jobs can run in one session.
	 */
	public static void main(String[] args) {
		System.out.println("[1] Find the lost key in properties");
		System.out.println("[2] Find the key-value in properties that no translate to i18n");
		System.out.println("[3] Generate a document to Translation Agency(\ufffd\u03a4@\ufffd\u01a6\ufffd\u00bd\u0136)");
		System.out.println("[4] Replace the key-value of property from the document of Translation Agency(\ufffd\u03a4@\ufffd\u01a6\ufffd\u00bd\u0136)");
		System.out.println("[5] Add Backslash and space to the value who needs in the document of Translation Agency");
		System.out.println("[6] sync properties between different languages");
		System.out.println("[7] Replace the key-value of property from the document of Translation Agency,use -> to split old and new value");
		System.out.println("[8] use english value to find Translation Agency key");
		System.out.println("[9] Replace the new key of property to PPBE source code,use -> to split old and new key");
		System.out.println("[10] Replace the new key of property between different language,use -> to split old and new key");
		System.out.println("[11] erase the old key of property ,use -> to split old and new key");
		System.out.println("[12] find the duplicate key in properties");
		System.out.println("[13] replace old key in source code in folder");
		System.out.println("[14] restore the blank at start to the document of Translation Agency");
		String msg = null;
		DataInputStream cin = null;
		BufferedReader reader = null;

		while (true) {
			System.out.print("Select function or key in 'exit' to exit: ");

			// A new wrapper around System.in is built on each pass and none is closed, because
			// closing it would also close System.in, which the option methods wrap again to read
			// their paths.
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			try {
				msg = reader.readLine();

				// readLine returns null at end of input, which ends the program as "exit" does.
				if (msg == null)
					msg = "exit";

				System.out.println("");
				
				// Matching is exact and case-sensitive; each option also accepts its bracketed
				// form such as "[3]".
				if (msg.equals("exit")) {
					break;
				} else if (msg.equals("1") || msg.equals("[1]")) {
					// Each job runs in its own try block, so an exception is logged and the menu
					// is not left through the outer catch, which would swallow it silently.
					try {
						findTheLostKeyInProperties();
					} catch (Exception e) {
						Logger.println(e);
					}
					// This break, and the ones for options 2 to 4, end main after a single job.
					break;
				} else if (msg.equals("2") || msg.equals("[2]")) {
					try {
						findTheNoTranslateValueInI18nProperties();
					} catch (Exception e) {
						Logger.println(e);
					}
					break;
				} else if (msg.equals("3") || msg.equals("[3]")) {
					try {
						generateDocumentToTranslationAgency();
					} catch (Exception e) {
						Logger.println(e);
					}
					break;
				} else if (msg.equals("4") || msg.equals("[4]")) {
					try {
						replacePropertyFromTranslationAgencyDoc();
					} catch (Exception e) {
						Logger.println(e);
					}
					break;
				} else if (msg.equals("5") || msg.equals("[5]")) {
					try {
						// No break follows here or for the later options, so control returns to
						// the menu prompt.
						addBackslashToTranslationAgencyDoc();
					} catch (Exception e) {
						Logger.println(e);
					}
				} else if (msg.equals("6") || msg.equals("[6]")) {
					try {
						syncDiffLocaleProperties();
					} catch (Exception e) {
						Logger.println(e);
					}
				} else if (msg.equals("7") || msg.equals("[7]")) {
					try {
						replacePropertyFromTranslationAgencyDocV2();
					} catch (Exception e) {
						Logger.println(e);
					}
				} else if (msg.equals("8") || msg.equals("[8]")) {
					try {
						findTranslationAgencykey();
					} catch (Exception e) {
						Logger.println(e);
					}
				} else if (msg.equals("9") || msg.equals("[9]")) {
					try {
						replaceCodeFromProperties();
					} catch (Exception e) {
						Logger.println(e);
					}
				} else if (msg.equals("10") || msg.equals("[10]")) {
					try {
						replaceKeyDiffLang();
					} catch (Exception e) {
						Logger.println(e);
					}
				} else if (msg.equals("11") || msg.equals("[11]")) {
					try {
						eraseOldKeyInProperty();
					} catch (Exception e) {
						Logger.println(e);
					}
				} else if (msg.equals("12") || msg.equals("[12]")) {
					try {
						findDuplicateKeyInProperty();
					} catch (Exception e) {
						Logger.println(e);
					}
				} else if (msg.equals("13") || msg.equals("[13]")) {
					try {
						replaceOldKeyInFolder();
					} catch (Exception e) {
						Logger.println(e);
					}
				}else if (msg.equals("14") || msg.equals("[14]")) {
					try {
						restoreBlankAtStart();
					} catch (Exception e) {
						Logger.println(e);
					}
				}
			} catch (Exception e) {
			}
		}
		System.out.println("finish");
	}

	/**
	 * find the lost key in properties
	 * 
	 * @throws Exception
	 */

	private static void findTheLostKeyInProperties() throws Exception {
		// Compares the key sets of a default and an i18n properties file. Each attempt that fails
		// to open or load a file uses one of three tries; after the third the method returns
		// without writing anything, and 'back' leaves at once.
		int retry = 0;
		StringBuffer sb = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String d_path = null;
		String i18n_path = null;
		String msg = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		Iterator iter = null;
		IdleResourceUtil idleResourceUtil = null;
		Properties defaultProps = null;
		Properties i18nProps = null;

		while (++retry <= 3) {
			sb = new StringBuffer();
			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION1_DEFAULT_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("Default properties: ");
				msg = reader.readLine();
			} else {
				msg = FUNCTION1_DEFAULT_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			// findFile returns null instead of throwing when the path cannot be opened, which is
			// what sends control to the retry.
			isr1 = findFile(msg);
			d_path = msg;

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION1_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n properties: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION1_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			isr2 = findFile(msg);
			i18n_path = msg;

			if (isr2 == null) {
				System.out.println("File not found!");
				// The default file is already open at this point, so it is closed before asking
				// again.
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			// Properties.load handles escapes, line continuations and comments, so this comparison
			// uses logical keys, unlike the other options, which split raw lines at '='.
			defaultProps = new Properties();

			try {
				defaultProps.load(isr1);
			} catch (IOException e) {
				Logger.println(e);
				System.out.println("default Props is not a property!");
				continue;
			} finally {
				idleResourceUtil.cleanUp(isr1);
			}

			i18nProps = new Properties();

			try {
				i18nProps.load(isr2);
			} catch (IOException e) {
				Logger.println(e);
				System.out.println("i18n Props is not a property!");
				continue;
			} finally {
				idleResourceUtil.cleanUp(isr2);
			}

			// The check runs in both directions. With default keys {a, b} and i18n keys {b, c},
			// this loop reports "i18n Properties not found key - a" and the next one reports
			// "default Properties not found key - c". Order follows the hash table, not the file.
			iter = defaultProps.keySet().iterator();

			while (iter.hasNext()) {
				String name = (String) iter.next();
				Object obj = i18nProps.get(name);

				if (obj == null)
					sb.append("i18n Properties not found key - " + name + "\n");
			}

			Iterator iter1 = i18nProps.keySet().iterator();

			while (iter1.hasNext()) {
				String name = (String) iter1.next();
				Object obj = defaultProps.get(name);

				if (obj == null)
					sb.append("default Properties not found key - " + name
							+ "\n");
			}

			// Both headers go in at position 0, so the one inserted last, the default path,
			// becomes the first line. When the key sets match, no file is written.
			if (sb.length() != 0) {
				sb.insert(0, "*i18n property path: " + i18n_path + "*\n\n");
				sb.insert(0, "*default property path: " + d_path + "*\n");
				writeResultToFile(I18N_NO_MATCH_FILEPATH, sb.toString());
			}

			// One successful comparison ends the method; the loop only repeats after a failure.
			return;
		}
	}

	/**
	 * Find the no traslate key-value in the i18n properties
	 * 
	 * @throws Exception
	 */
	private static void findTheNoTranslateValueInI18nProperties()
			throws Exception {
		// Lists every entry of one properties file whose value, after the words in properNouns are
		// removed, still holds a Latin letter, taking that as a sign the text was not translated.
		int retry = 0;
		StringBuffer sb = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String i18n_path = null;
		String msg = null;
		InputStreamReader isr1 = null;
		Iterator iter = null;
		IdleResourceUtil idleResourceUtil = null;
		Properties i18nProps = null;
		String value = null;
		int i = 0;
		// Counts the reported entries for the summary header; it is set once outside the retry
		// loop.
		int number = 0;

		while (++retry <= 3) {
			sb = new StringBuffer();
			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			System.out.println("key in 'back' to back");
			msg = null;

			if (FUNCTION2_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n properties: ");
				msg = reader.readLine();
			} else {
				msg = FUNCTION2_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr1 = findFile(msg);
			i18n_path = msg;

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			i18nProps = new Properties();

			try {
				i18nProps.load(isr1);
			} catch (IOException e) {
				Logger.println(e);
				System.out.println("i18n Props is not a property!");
				continue;
			} finally {
				idleResourceUtil.cleanUp(isr1);
			}

			iter = i18nProps.keySet().iterator();

			while (iter.hasNext()) {
				String name = (String) iter.next();
				value = i18nProps.getProperty(name);

				// Example: "XMPP" becomes "" and is not reported, while "Connect XMPP" becomes
				// "Connect " and is. The reported Value is this stripped text, not the value as
				// stored in the file.
				for (i = 0; i < properNouns.length; i++)
					value = value.replaceAll("(?i)" + properNouns[i], "");

				if (isContainsEnglish(value)) {
					sb.append("Key:\t" + name + "\n");
					sb.append("Value:\t" + value + "\n\n");
					number++;
				}
			}

			// Inserted at position 0 in reverse order, so the file starts with the path, then the
			// title, then the count.
			if (sb.length() != 0) {
				sb.insert(0, "*No translate count: " + number + "*\n\n");
				sb.insert(0, "*Find no translate key-value *\n\n");
				sb.insert(0, "*i18n property path: " + i18n_path + "*\n");
				writeResultToFile(I18N_NO_TRANSLATE_FILEPATH, sb.toString());
			}

			return;
		}
	}

	/**
	 * Generate a document that needs translate
	 * 
	 * @throws Exception
	 */
	private static void generateDocumentToTranslationAgency() throws Exception {
		// Builds the document sent for translation from a properties file: each kept value becomes
		// a line "value=", to be completed with its translation. Escaped leading blanks and
		// trailing blanks are cut from each value and the cut is recorded with a marker so option
		// 14 can restore it. Repeated values are dropped, so each text is translated once.
		int retry = 0;
		StringBuffer normalBuffer = null;
		StringBuffer errBuffer = null;
		StringBuffer removeBlankBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String i18n_path = null;
		String msg = null;
		InputStreamReader isr1 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		HashMap<String, String> keySets = null;
		String[] key = null;
		String strLine = null;
		int sameKeyCount = 0;

		while (++retry <= 3) {
			normalBuffer = new StringBuffer();
			errBuffer = new StringBuffer();
			removeBlankBuffer = new StringBuffer();
			keySets = new HashMap<String, String>();
			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION3_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("i18n properties: ");
				msg = reader.readLine();
			} else {
				msg = FUNCTION3_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			try {
				isr1 = findFile(msg);
				i18n_path = msg;

				if (isr1 == null) {
					System.out.println("File not found!");
					continue;
				}

				br = new BufferedReader(isr1);

				while ((strLine = br.readLine()) != null) {
					if (strLine.contains("=")) {
						// The limit of 2 keeps any further '=' inside the value, so "a=b=c" gives
						// key "a" and value "b=c".
						key = strLine.split("=", 2);

						if (key.length <= 1) {
							errBuffer.append(
									"Don't have key or value: " + key[0])
									.append("\n");
							continue;
						}

						// strip escaped leading / trailing blanks and record them:
						// '@' both, '$' leading only, '*' trailing only
						if (key[1].startsWith("\\ ") && key[1].endsWith(" ")) {
							// substring(2) drops the backslash and space, and trim drops the
							// trailing blanks, so "\ Save " is recorded as "@key=Save" and "Save"
							// goes on to the checks below.
							key[1] = key[1].substring(2);
							key[1] = key[1].trim();
							removeBlankBuffer.append(
									"@" + key[0] + "=" + key[1]).append("\n");
						} else if (key[1].startsWith("\\ ")) {
							// Only the two-character escape is removed here; "\ Save" is recorded
							// as "$key=Save".
							key[1] = key[1].substring(2);
							removeBlankBuffer.append(
									"$" + key[0] + "=" + key[1]).append("\n");
						} else if (key[1].endsWith(" ")) {
							// trim also removes any leading whitespace, so "Save " is recorded as
							// "*key=Save".
							key[1] = key[1].trim();
							removeBlankBuffer.append(
									"*" + key[0] + "=" + key[1]).append("\n");
						}
						// key is duplicate
						if (keySets.get(key[0]) != null) {
							if (keySets.get(key[0]).equals(key[1])) {
								errBuffer.append("Same Key: " + key[0]).append(
										"\n");
								continue;
							}
							// value is not duplicate, store under a numbered key
							if (!keySets.containsValue(key[1])) {
								sameKeyCount = 1;

								while (true) {
									if (!keySets.containsKey(key[0] + "("
											+ sameKeyCount + ")")) {
										keySets.put(
												key[0] + "(" + sameKeyCount
														+ ")", key[1]);
										normalBuffer.append(key[1] + "=")
												.append("\n");
										break;
									}

									sameKeyCount++;
								}
								continue;
							}

							errBuffer.append(
									"Find the same value, the key is " + key[0]
											+ " , value is " + key[1]).append(
									"\n");
							continue;
						}
						// value is duplicate
						if (keySets.containsValue(key[1])) {
							errBuffer.append(
									"Find the same value, the key is " + key[0]
											+ " , value is " + key[1]).append(
									"\n");
							continue;
						}

						keySets.put(key[0], key[1]);
						// The value becomes the left side so that option 4 can later find the
						// translation by looking up the original text as a key.
						normalBuffer.append(key[1] + "=").append("\n");
						continue;
					} else if (strLine.startsWith("#")) {
						normalBuffer.append(strLine).append("\n");
						continue;
					}
					errBuffer.append("not key-value: " + strLine).append("\n");
				}
			} catch (Exception e) {
				// A read failure ends the scan, but whatever was collected before it is still
				// written below.
				System.err.println("Error: " + e.getMessage());
			} finally {
				idleResourceUtil.cleanUp(br);
			}

			if (normalBuffer.length() != 0) {
				normalBuffer.insert(0, "*property path: " + i18n_path + "*\n\n");
				writeResultToFile(I18N_DOC_TO_TRANSLATION_AGENCY_FILEPATH,
						normalBuffer.toString());
			}

			if (errBuffer.length() != 0) {
				errBuffer.insert(0, "*property path: " + i18n_path + "*\n\n");
				writeResultToFile(I18N_ERROR_FILEPATH, errBuffer.toString());
			}

			// Written without a header, so each line keeps the marker-key=value shape that option
			// 14 parses.
			if (removeBlankBuffer.length() != 0)
				writeResultToFile(I18N_REMOVE_BLANK_KEY,
						removeBlankBuffer.toString());

			break;
		}
	}

	/**
	 * Replace the key-value of property from the document of Translation Agency
	 * 
	 * @throws Exception
	 */
	private static void replacePropertyFromTranslationAgencyDoc()
			throws Exception {
		// Writes a translated copy of a properties file. For each key=value line of the i18n file,
		// its value is looked up as a key in the translation document (the "text=translation" form
		// made by option 3) and replaced by the translation. Lines without '=' are copied through
		// unchanged.
		int retry = 0;
		StringBuffer resultBuffer = null;
		StringBuffer errBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String translationAgency_path = null;
		String i18n_path = null;
		String msg = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		String[] key = null;
		String strLine = null;
		String replaceValue = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();
			errBuffer = new StringBuffer();
			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION4_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH
					.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("Translation Agency Document: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION4_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			// This reader only confirms the document can be opened; the lookups below reopen it by
			// path.
			isr1 = findFile(msg);
			translationAgency_path = msg;

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION4_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n property: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION4_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr2 = findFile(msg);
			i18n_path = msg;

			if (isr2 == null) {
				System.out.println("File not found!");
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			try {
				br = new BufferedReader(isr2);

				while ((strLine = br.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);

						if (key.length <= 1) {
							errBuffer.append(
									"Don't have key or value: " + key[0])
									.append("\n");
							resultBuffer.append(strLine).append("\n");
							continue;
						}

						// The exact value is tried first. Failing that, the trimmed value is tried
						// and one space is added back after the translation: "btn=Save " with
						// "Save=Guardar" in the document gives "btn=Guardar ". Every lookup
						// rescans the whole document.
						replaceValue = findPropertyValueBySpecificKey(
								translationAgency_path, key[1]);

						if (replaceValue != null) {
							System.out.println(key[0] + "====" + key[1]
									+ "===" + replaceValue);
							key[1] = replaceValue;
						} else {
							replaceValue = findPropertyValueBySpecificKey(
									translationAgency_path, key[1].trim());

							if (replaceValue != null) {
								System.out.println(key[0] + "=" + key[1]);
								key[1] = replaceValue + " ";
							} else {
								// An untranslated entry goes to the error file but is still copied
								// unchanged into the result below, so the result keeps every key.
								errBuffer.append(key[0] + "=" + key[1]).append(
										"\n");
							}
						}

						resultBuffer.append(key[0] + "=" + key[1]).append("\n");
						continue;
					} else {
						resultBuffer.append(strLine).append("\n");
					}
				}
			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br);
				idleResourceUtil.cleanUp(isr1);
				idleResourceUtil.cleanUp(isr2);
			}

			if (resultBuffer.length() != 0) {
				resultBuffer.insert(0, "*Translation Agency Document: "
						+ translationAgency_path + "*\n\n");
				// Inserted last, so the i18n path becomes the first header line.
				resultBuffer.insert(0, "*i18n property: " + i18n_path + "*\n");
				writeResultToFile(
						I18N_REPLACE_PROPERTY_FROM_TRANSLATION_AGENCY_FILEPATH,
						resultBuffer.toString());
			}

			if (errBuffer.length() != 0) {
				errBuffer.insert(0, "*Translation Agency Document: "
						+ translationAgency_path + "*\n\n");
				errBuffer.insert(0, "*i18n property: " + i18n_path + "*\n");
				writeResultToFile(I18N_ERROR_FILEPATH, errBuffer.toString());
			}

			break;
		}
	}

	/**
	 * add Backslash to the value that needs in the document of Translation
	 * Agency
	 * 
	 * @throws Exception
	 */
	private static void addBackslashToTranslationAgencyDoc() throws Exception {
		// Writes a copy of the translation document, then adds lines for entries of the i18n file
		// whose value starts with an escaped blank, giving the document key the same "\ " prefix
		// as the property value.
		int retry = 0;
		StringBuffer resultBuffer = null;
		StringBuffer errBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String translationAgency_path = null;
		String i18n_path = null;
		String msg = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		String[] key = null;
		String strLine = null;
		String replaceValue = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();
			errBuffer = new StringBuffer();
			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION5_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH
					.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("need to add backslash and space Agency Document: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION5_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr1 = findFile(msg);
			translationAgency_path = msg;

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION5_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n property: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION5_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr2 = findFile(msg);
			i18n_path = msg;

			if (isr2 == null) {
				System.out.println("File not found!");
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			try {
				// The whole document is copied first, so the added lines appear after its original
				// content.
				br = new BufferedReader(isr1);

				while ((strLine = br.readLine()) != null) {
					resultBuffer.append(strLine).append("\n");
				}

				br = new BufferedReader(isr2);

				while ((strLine = br.readLine()) != null) {
					// Only lines holding "=\ " take part. As a regular expression, the
					// backslash-space in split matches one plain space, so key[1] is the text
					// after the first space: "btn=\ Save" gives "Save".
					if (strLine.contains("=\\ ")) {
						key = strLine.split("\\ ", 2);

						if (key.length <= 1) {
							errBuffer.append(
									"Don't have key or value: " + key[0])
									.append("\n");
							continue;
						}

						replaceValue = findPropertyValueBySpecificKey(
								translationAgency_path, key[1]);

						if (replaceValue != null) {
							// The literal "\ " is prefixed to the document key: with
							// "Save=Guardar" in the document, the line "\ Save=Guardar" is added.
							key[0] = "\\ " + key[1];
							key[1] = replaceValue;

							resultBuffer.append(key[0] + "=" + replaceValue)
									.append("\n");
							System.out.println(key[0] + "=" + replaceValue);
							continue;
						} else {
							// Second try with trailing blanks removed, so "btn=\ Save " also finds
							// "Save=Guardar".
							key[1] = key[1].trim();
							replaceValue = findPropertyValueBySpecificKey(
									translationAgency_path, key[1]);
						}

						if (replaceValue != null) {
							key[0] = "\\ " + key[1];
							key[1] = replaceValue;

							resultBuffer.append(key[0] + "=" + replaceValue)
									.append("\n");
							System.out.println(key[0] + "=" + replaceValue);
							continue;
						}

						errBuffer.append(key[0] + "=" + key[1]).append("\n");
					}
				}
			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br);
				idleResourceUtil.cleanUp(isr1);
				idleResourceUtil.cleanUp(isr2);
			}

			if (resultBuffer.length() != 0) {
				resultBuffer
						.insert(0, "*Agency Document: " + translationAgency_path
								+ "*\n\n");
				resultBuffer.insert(0, "*i18n property: " + i18n_path + "*\n");
				writeResultToFile(
						I18N_ADD_BACKSLASH_TO_TRANSLATION_AGENCY_FILEPATH,
						resultBuffer.toString());
			}

			if (errBuffer.length() != 0) {
				errBuffer
						.insert(0, "*Agency Document: " + translationAgency_path
								+ "*\n\n");
				errBuffer.insert(0, "*i18n property: " + i18n_path + "*\n");
				writeResultToFile(I18N_ERROR_FILEPATH, errBuffer.toString());
			}

			break;
		}
	}

	/**
	 * sync properties between different languages
	 * 
	 * @throws Exception
	 */
	private static void syncDiffLocaleProperties() throws Exception {
		// Rebuilds properties file a in its own line order, taking each entry from file b whenever
		// b has the same key; keys found in only one of the files go to a separate list. Each
		// lookup rescans b or a by path, so the cost grows with the product of the two line
		// counts.
		int retry = 0;
		StringBuffer resultBuffer = null;
		StringBuffer lostBuffer = null;
		StringBuffer errBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String msg = null;
		String properties_a_path = null;
		String properties_b_path = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br1 = null;
		BufferedReader br2 = null;
		String[] key = null;
		String strLine = null;
		String result = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();
			lostBuffer = new StringBuffer();
			errBuffer = new StringBuffer();

			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION6_I18N_PROPERTY_A_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("sync properites a(change): ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION6_I18N_PROPERTY_A_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr1 = findFile(msg);
			properties_a_path = msg;

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION6_I18N_PROPERTY_B_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("sync properites b(be changed): ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION6_I18N_PROPERTY_B_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr2 = findFile(msg);
			properties_b_path = msg;

			if (isr2 == null) {
				System.out.println("File not found!");
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			try {
				br1 = new BufferedReader(isr1);
				br2 = new BufferedReader(isr2);

				lostBuffer.append("in properties a not in properties b:")
						.append("\n");

				while ((strLine = br1.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);

						// The key is compared untrimmed, so "title =x" only matches a b key that
						// also ends in a space. With a "title=Hello" and b "title=Hola", the
						// result line is "title=Hola".
						result = findPropertyValueUsePropertyKey(
								properties_b_path, key[0]);

						if (result != null) {
							resultBuffer.append(result).append("\n");
							continue;
						} else {
							// A key that b lacks keeps a's line in the result and is also listed
							// as lost.
							lostBuffer.append(strLine).append("\n");
							resultBuffer.append(strLine).append("\n");
						}
					} else {
						resultBuffer.append(strLine).append("\n");
					}
				}

				lostBuffer.append("in properties b not in properties a:")
						.append("\n");

				// This pass writes nothing to the result; it only lists b keys that a lacks.
				// Comment and blank lines of b are ignored.
				while ((strLine = br2.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);

						result = findPropertyValueUsePropertyKey(
								properties_a_path, key[0]);

						if (result == null) {
							lostBuffer.append(strLine).append("\n");
						}
					}
				}

			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br1);
				idleResourceUtil.cleanUp(br2);
				idleResourceUtil.cleanUp(isr1);
				idleResourceUtil.cleanUp(isr2);
			}

			if (resultBuffer.length() != 0) {
				resultBuffer.insert(0, "*i18n property a: "
						+ properties_a_path + "*\n\n");
				// Inserted last, so the b path heads the file, followed by the a path.
				resultBuffer.insert(0, "*i18n property b: "
						+ properties_b_path + "*\n");
				writeResultToFile(I18N_SYNC_DIFF_LOCALE_FILEPATH,
						resultBuffer.toString());
				// The lost file is written only together with a non-empty result, and it always
				// holds the two section headings.
				writeResultToFile(I18N_SYNC_DIFF_LOCALE_LOST_FILEPATH,
						lostBuffer.toString());
			}

			if (errBuffer.length() != 0) {
				errBuffer.insert(0, "*i18n property a: "
						+ properties_a_path + "*\n\n");
				errBuffer.insert(0, "*i18n property b: "
						+ properties_b_path + "*\n");
				writeResultToFile(I18N_ERROR_FILEPATH, errBuffer.toString());
			}

			break;
		}
	}

	/**
	 * Replace the key-value of property from the document of Translation Agency,use
	 * -> to split old and new value
	 * 
	 * @throws Exception
	 */
	private static void replacePropertyFromTranslationAgencyDocV2()
			throws Exception {
		// Rewrites an i18n file from a document whose lines have the form "key=old->new": each
		// i18n line whose key matches takes the new text. Lines without a match, and lines without
		// '=', are copied through unchanged.
		int retry = 0;
		StringBuffer resultBuffer = null;
		StringBuffer errBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String msg = null;
		String i18n_path = null;
		String translationAgency_path = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		String[] key = null;
		String strLine = null;
		String result = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();
			errBuffer = new StringBuffer();

			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION7_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH
					.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("translation agency file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION7_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr1 = findFile(msg);
			translationAgency_path = msg;

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION7_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION7_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr2 = findFile(msg);
			i18n_path = msg;

			if (isr2 == null) {
				System.out.println("File not found!");
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			try {
				br = new BufferedReader(isr2);

				while ((strLine = br.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);

						// Only the key is compared; the old text before "->" is not checked
						// against the current value. With "btn=Save->Guardar" in the document,
						// "btn=Save" becomes "btn=Guardar".
						result = findPropertyValueUseArrowSymbol(
								translationAgency_path, key[0]);

						if (result != null) {
							resultBuffer.append(result).append("\n");
							continue;
						} else {
							resultBuffer.append(strLine).append("\n");
						}
					} else {
						resultBuffer.append(strLine).append("\n");
					}
				}

			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br);
				idleResourceUtil.cleanUp(isr1);
				idleResourceUtil.cleanUp(isr2);
			}

			if (resultBuffer.length() != 0) {
				resultBuffer.insert(0, "*i18n property: " + i18n_path
						+ "*\n\n");
				// Inserted last, so the document path becomes the first header line.
				resultBuffer.insert(0, "*Translation Agency Document: "
						+ translationAgency_path + "*\n");
				writeResultToFile(
						I18N_REPLACE_PROPERTY_FROM_TRANSLATION_AGENCY_FILEPATH_V2,
						resultBuffer.toString());
			}

			if (errBuffer.length() != 0) {
				errBuffer.insert(0, "*i18n property: " + i18n_path
						+ "*\n\n");
				errBuffer.insert(0, "*Translation Agency Document: "
						+ translationAgency_path + "*\n");
				writeResultToFile(I18N_ERROR_FILEPATH, errBuffer.toString());
			}

			break;
		}
	}

	/**
	 * use english value to find Translation Agency key
	 * 
	 * @throws Exception
	 */
	private static void findTranslationAgencykey() throws Exception {
		// Turns a translation document keyed by text back into one keyed by property names: for
		// each "text=translation" line, the i18n file is searched for an entry whose value equals
		// that text, and its key replaces the text. Every output line is also echoed to the
		// console.
		int retry = 0;
		StringBuffer resultBuffer = null;
		StringBuffer errBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String msg = null;
		String i18n_path = null;
		String translationAgency_path = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		String[] key = null;
		String strLine = null;
		String result = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();
			errBuffer = new StringBuffer();

			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION8_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH
					.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("translation agency file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION8_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr1 = findFile(msg);

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION8_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION8_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr2 = findFile(msg);
			i18n_path = msg;

			if (isr2 == null) {
				System.out.println("File not found!");
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			try {
				br = new BufferedReader(isr1);

				while ((strLine = br.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);

						// With "Save=Guardar" in the document and "btn.save=Save" in the i18n
						// file, the output line is "btn.save=Guardar". The match is exact, and the
						// first matching i18n line wins.
						result = findKeyUseEnglishValue(i18n_path,
								key[0]);

						if (result != null) {
							resultBuffer.append(result + "=" + key[1]).append(
									"\n");
							System.out.println(result + "=" + key[1]);
							continue;
						} else {
							// Lines without a match are kept as they are, so the output has one
							// line per input line.
							resultBuffer.append(strLine).append("\n");
							System.out.println(strLine);
						}
					} else {
						resultBuffer.append(strLine).append("\n");
						System.out.println(strLine);
					}
				}

			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br);
				idleResourceUtil.cleanUp(isr1);
				idleResourceUtil.cleanUp(isr2);
			}

			if (resultBuffer.length() != 0) {
				resultBuffer.insert(0, "*i18n property: " + i18n_path
						+ "*\n\n");
				resultBuffer.insert(0, "*Translation Agency Document: "
						+ translationAgency_path + "*\n");
				writeResultToFile(I18N_FIND_TRANSLATION_AGENCY_KEY,
						resultBuffer.toString());
			}

			if (errBuffer.length() != 0) {
				errBuffer.insert(0, "*i18n property: " + i18n_path
						+ "*\n\n");
				errBuffer.insert(0, "*Translation Agency Document: "
						+ translationAgency_path + "*\n");
				writeResultToFile(I18N_ERROR_FILEPATH, errBuffer.toString());
			}

			break;
		}
	}

	/**
	 * Replace the new key of property to PPBE source code,use -> to split old and new key
	 * 
	 * @throws Exception
	 */
	private static void replaceCodeFromProperties() throws Exception {
		// Reads rename entries of the form "old->new=value" from an i18n file and replaces every
		// occurrence of each old key in one source file. The changed source goes to a result file,
		// not over the source, and the renames are split into those that matched somewhere and
		// those that never did.
		int retry = 0;
		StringBuffer resultBuffer = null;
		StringBuffer replaceBuffer = null;
		StringBuffer noReplaceBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String msg = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		BufferedReader br1 = null;
		String[] key = null;
		String[] keyValue = null;
		String strLine = null;
		HashMap<String, String> keyMap = null;
		HashMap<String, String> noReplaceMap = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();
			replaceBuffer = new StringBuffer();
			noReplaceBuffer = new StringBuffer();

			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			keyMap = new HashMap<String, String>();
			noReplaceMap = new HashMap<String, String>();
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION9_SOURCE_CODE_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("source code file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION9_SOURCE_CODE_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr1 = findFile(msg);

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION9_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION9_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr2 = findFile(msg);

			if (isr2 == null) {
				System.out.println("File not found!");
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			try {
				br = new BufferedReader(isr2);

				while ((strLine = br.readLine()) != null) {
					if (strLine.contains("=")) {
						keyValue = strLine.split("=", 2);
						if (keyValue[0].contains("->")) {
							// The text before "->" is the old key and the text after it the new
							// one; with "msg.ok->msg.confirm=OK", the map holds msg.ok →
							// msg.confirm.
							key = keyValue[0].split("->");
							
							keyMap.put(key[0], key[1]);
							// This copy loses each entry the first time its key is replaced in the
							// source, so what is left at the end is the renames that never
							// matched.
							noReplaceMap.put(key[0], key[1]);
						}
					}
				}

				br1 = new BufferedReader(isr1);

				while ((strLine = br1.readLine()) != null) {
					// Plain substring replacement, applied in the map's iteration order, and each
					// later key sees the line as already changed: getText("msg.ok") becomes
					// getText("msg.confirm").
					for (String s : keyMap.keySet()) {
						if (strLine.contains(s)) {
							strLine = strLine.replace(s, keyMap.get(s));
							noReplaceMap.remove(s);
						}
					}

					resultBuffer.append(strLine).append("\n");
				}

			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br);
				idleResourceUtil.cleanUp(br1);
				idleResourceUtil.cleanUp(isr1);
				idleResourceUtil.cleanUp(isr2);
			}
			
			// Each rename lands in exactly one of the two lists, in the same "old->new" form as
			// the input.
			for (String s : keyMap.keySet()) {
				if(noReplaceMap.containsKey(s))
					noReplaceBuffer.append(s+"->"+keyMap.get(s)+"\n");
				else
					replaceBuffer.append(s+"->"+keyMap.get(s)+"\n");
			}

			if (resultBuffer.length() != 0)
				writeResultToFile(I18N_REPLACE_CODE_FROM_PROPERTY, resultBuffer.toString());

			if(replaceBuffer.length() != 0)
				writeResultToFile(I18N_REPLACE_KEY_FROM_PROPERTY,replaceBuffer.toString());

			if(noReplaceBuffer.length() != 0)
				writeResultToFile(I18N_NO_REPLACE_KEY_FROM_PROPERTY,noReplaceBuffer.toString());

			break;
		}
	}

	/**
	 * Replace the new key of property between different language,use -> to split old and new key
	 * 
	 * @throws Exception
	 */
	private static void replaceKeyDiffLang() throws Exception {
		// Applies renames across languages: file A holds "old->new=value" keys, and each line of
		// file B whose key equals an old key is rewritten with the new key and B's own value.
		// Other lines of B are copied unchanged.
		int retry = 0;
		StringBuffer resultBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String msg = null;
		String translationAgency_path = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		String[] key = null;
		String strLine = null;
		String result = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();

			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION10_I18N_PROPERTY_A_SFECIFIC_FILEPATH
					.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("i18n file(change): ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION10_I18N_PROPERTY_A_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr1 = findFile(msg);
			// Despite its name, this variable holds the path of file A, which the lookup below
			// reopens for each line of B.
			translationAgency_path = msg;

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION10_I18N_PROPERTY_B_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n file(be changed): ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION10_I18N_PROPERTY_B_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr2 = findFile(msg);

			if (isr2 == null) {
				System.out.println("File not found!");
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			try {
				br = new BufferedReader(isr2);

				while ((strLine = br.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);

						result = findPropertyKeyUseArrowSymbol(
								translationAgency_path, key[0]);

						if (result != null) {
							// With A "lbl.a->lbl.b=Hi" and B "lbl.a=Hola", the result line is
							// "lbl.b=Hola".
							resultBuffer.append(result + "=" + key[1]).append("\n");
							continue;
						} else {
							resultBuffer.append(strLine).append("\n");
						}
					} else {
						resultBuffer.append(strLine).append("\n");
					}
				}

			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br);
				idleResourceUtil.cleanUp(isr1);
				idleResourceUtil.cleanUp(isr2);
			}


			if (resultBuffer.length() != 0) {
				writeResultToFile(
						I18N_REPLACE_KEY_BETWEEN_DIFF_LANG,
						resultBuffer.toString());
			}

			break;
		}
	}


	/**
	 * erase the old key of property ,use -> to split old and new key
	 * 
	 * @throws Exception
	 */

	private static void eraseOldKeyInProperty()
			throws Exception {
		// Rewrites one properties file so that each "old->new=value" entry becomes "new=value",
		// dropping the old name; all other lines are copied as they are.
		int retry = 0;
		StringBuffer resultBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String msg = null;
		InputStreamReader isr = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		String[] key = null;
		String strLine = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();

			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION11_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("i18n file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION11_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr = findFile(msg);

			if (isr == null) {
				System.out.println("File not found!");
				continue;
			}

			try {
				br = new BufferedReader(isr);

				while ((strLine = br.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);

						if (key[0].contains("->")) {
							// The part after the first "->" is kept: "msg.ok->msg.confirm=OK"
							// becomes "msg.confirm=OK".
							key[0] = key[0].split("->")[1];
						}

						resultBuffer.append(key[0] + "=" + key[1]).append("\n");
					} else {
						resultBuffer.append(strLine).append("\n");
					}
				}

			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br);
			}

			if (resultBuffer.length() != 0) {
				writeResultToFile(I18N_ERASE_OLD_KEY_FROM_PROPERTY,
						resultBuffer.toString());
			}

			break;
		}
	}
	
	/**
	 * find the duplicate key in properties
	 * 
	 * @throws Exception
	 */

	private static void findDuplicateKeyInProperty()
			throws Exception {
		// Finds new key names that more than one "old->new" rename in a properties file points to,
		// and prints them to the console; no file is written.
		int retry = 0;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String msg = null;
		InputStreamReader isr = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		String[] key = null;
		LinkedList<String> list = null;
		String strLine = null;
		String newKey = null;

		while (++retry <= 3) {
			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			list = new LinkedList<String>();
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION12_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("i18n file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION12_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr = findFile(msg);

			if (isr == null) {
				System.out.println("File not found!");
				continue;
			}

			try {
				br = new BufferedReader(isr);

				while ((strLine = br.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);
						if (key[0].contains("->")) {
							try {
							// A key with nothing after "->" makes the index throw; the inner catch
							// logs it and the scan goes on with the next line.
							list.add(key[0].split("->")[1]);
							}catch (Exception e) {
								Logger.println(e);
							}
						}
					}
				}

			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br);
			}
			
			// Each name is taken from the front and printed if it appears again later, so a name
			// present n times is printed n-1 times: [x, y, x, x] prints x twice.
			while(list.size() > 0){
				newKey = list.getFirst();
				list.removeFirst();
				
				if(list.contains(newKey))				
					System.out.println(newKey);
			}
			
			break;
		}
	}

	/**
	 * replace old key in source code in folder
	 * 
	 * @throws Exception
	 */

	private static void replaceOldKeyInFolder()
			throws Exception {
		// Applies "old->new" renames from an i18n file to every .jsp, .java and .js file under a
		// folder, overwriting each source file in which something changed and logging its path.
		// Only quoted forms of a key are replaced, so longer names that merely contain it are left
		// alone.
		int retry = 0;
		StringBuffer resultBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String msg = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br = null;
		BufferedReader br1 = null;
		String[] key = null;
		String[] keyValue = null;
		String strLine = null;
		HashMap<String, String> keyMap = null;
		boolean fileChange = false;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();

			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			keyMap = new HashMap<String, String>();
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION13_SOURCE_CODE_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("source code folder: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION13_SOURCE_CODE_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			// allFiles builds paths by plain concatenation, so the folder must be typed with a
			// trailing separator, as in "src/", to give "src/A.java".
			allFiles(msg);

			if (FUNCTION13_I18N_PROPERTY_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("i18n file: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION13_I18N_PROPERTY_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			for (String filePath : SOURCE_CODE_LIST) {
				isr1 = findFile(filePath);
				// The i18n file is opened again for each source file, because each pass reads its
				// reader to the end.
				isr2 = findFile(msg);

				if (isr2 == null) {
					System.out.println("File not found!");
					idleResourceUtil.cleanUp(isr1);
					// If the i18n file cannot be opened, processing stops at the first source
					// file; the break at the end of the outer loop then leaves without a retry.
					break;
				}

				try {
					br = new BufferedReader(isr2);

					while ((strLine = br.readLine()) != null) {
						if (strLine.contains("=")) {
							keyValue = strLine.split("=", 2);

							if (keyValue[0].contains("->")) {
								key = keyValue[0].split("->");
								
								// Three forms are mapped: 'old', "old" and "#old", each to the
								// same quoting around the new key. Rebuilding the map for every
								// file adds the same entries again.
								keyMap.put("'" + key[0] + "'", "'" + key[1]
										+ "'");
								keyMap.put("\"" + key[0] + "\"", "\"" + key[1]
										+ "\"");
								keyMap.put("\"#" + key[0] + "\"", "\"#" + key[1]
										+ "\"");
							}
						}
					}

					br1 = new BufferedReader(isr1);

					while ((strLine = br1.readLine()) != null) {
						for (String s : keyMap.keySet()) {
							if (strLine.contains(s)) {
								strLine = strLine.replace(s, keyMap.get(s));
								fileChange = true;
							}
						}

						// Lines are rewritten with CRLF endings, whatever the file used before.
						resultBuffer.append(strLine).append("\r\n");
					}

				} catch (Exception e) {
					Logger.println(e);
				} finally {
					idleResourceUtil.cleanUp(br);
					idleResourceUtil.cleanUp(br1);
				}

				// A file is overwritten only when at least one replacement happened, so files
				// without matches keep their content and timestamps.
				if (resultBuffer.length() != 0 && fileChange) {
					writeResultOverOldFile(filePath, resultBuffer.toString());
				}
				if (fileChange) {
					writeResultToFile(I18N_REPLACE_FILE_IN_FOLDER,
							filePath + "\n");
					fileChange = false;
				}
				// Both the buffer and the change flag are reset per file, so no content carries
				// into the next file's write.
				resultBuffer = new StringBuffer();
			}

			break;
		}
	}

	/**
	 * restore the blank at start to the document of Translation Agency
	 * 
	 * @throws Exception
	 */
	private static void restoreBlankAtStart() throws Exception {
		// Reverses the blank stripping done by option 3. It reads the translated document and a
		// marker file of lines such as "$key=Save", looks up the stripped text in the document,
		// and writes lines with the escaped leading blank, the trailing blank or both restored on
		// the text and on its translation.
		int retry = 0;
		StringBuffer resultBuffer = null;
		StringBuffer errBuffer = null;
		DataInputStream cin = null;
		BufferedReader reader = null;
		String translationAgency_path = null;
		String i18n_path = null;
		String msg = null;
		InputStreamReader isr1 = null;
		InputStreamReader isr2 = null;
		IdleResourceUtil idleResourceUtil = null;
		BufferedReader br1 = null;
		BufferedReader br2 = null;
		String[] key = null;
		String strLine = null;
		String replaceValue = null;

		while (++retry <= 3) {
			resultBuffer = new StringBuffer();
			errBuffer = new StringBuffer();
			idleResourceUtil = new IdleResourceUtil();
			cin = new DataInputStream(System.in);
			reader = new BufferedReader(new InputStreamReader(cin));

			if (FUNCTION14_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH
					.isEmpty()) {
				System.out.println("key in 'back' to back");
				System.out.print("Translation Agency Document: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION14_TRANSLATION_AGENCY_DOCUMENT_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr1 = findFile(msg);
			translationAgency_path = msg;

			if (isr1 == null) {
				System.out.println("File not found!");
				continue;
			}

			if (FUNCTION14_REMOVE_BLANK_AT_START_DOCUMENT_SFECIFIC_FILEPATH.isEmpty()) {
				System.out.print("remove blank at start document: ");
				msg = reader.readLine();

				if (msg == null)
					msg = "";
			} else {
				msg = FUNCTION14_REMOVE_BLANK_AT_START_DOCUMENT_SFECIFIC_FILEPATH;
			}

			if (msg.equals("back"))
				break;

			isr2 = findFile(msg);
			i18n_path = msg;

			if (isr2 == null) {
				System.out.println("File not found!");
				idleResourceUtil.cleanUp(isr1);
				continue;
			}

			try {
				br1 = new BufferedReader(isr1);

				while ((strLine = br1.readLine()) != null) {
					// Only document lines that end with a space are carried into the result; all
					// other document lines are left out.
					if(strLine.endsWith(" ")){
						resultBuffer.append(strLine).append("\n");
					}
				}

				br2 = new BufferedReader(isr2);
				
				while ((strLine = br2.readLine()) != null) {
					if (strLine.contains("=")) {
						key = strLine.split("=", 2);

						if (key.length <= 1) {
							errBuffer.append(
									"Don't have key or value: " + key[0])
									.append("\n");
							resultBuffer.append(strLine).append("\n");
							continue;
						}

						// The text after '=' in the marker line is the stripped value that option
						// 3 wrote, which is also the left side of the translation document.
						replaceValue = findPropertyValueBySpecificKey(
								translationAgency_path, key[1]);

						if (replaceValue != null) {
							System.out.println(key[1] + "=" + replaceValue);
							// marker prefix tells which blanks were removed: '$' leading, '*' trailing, '@' both
							if (key[0].startsWith("$")) {
								// With "Save=Guardar" in the document: '$' gives "\ Save=\
								// Guardar", '*' gives "Save =Guardar ", and '@' gives "\ Save =\
								// Guardar ".
								key[0] = "\\ " + key[1];
								key[1] = "\\ " + replaceValue;
							} else if (key[0].startsWith("*")) {
								key[0] = key[1] + " ";
								key[1] = replaceValue + " ";
							} else if (key[0].startsWith("@")) {
								key[0] = "\\ " + key[1] + " ";
								key[1] = "\\ " + replaceValue + " ";
							} else {
								// A line without a known marker is reported, yet still written
								// below in its original form.
								errBuffer.append(key[0] + "=" + key[1]).append(
										"\n");
							}
						} else{
							errBuffer.append(key[0] + "=" + key[1]).append(
							"\n");
						}
							
						
						resultBuffer.append(key[0] + "=" + key[1]).append("\n");
						continue;
					} else {
						// Marker lines must hold '='; any other line, blank lines included, is
						// only reported.
						errBuffer.append(strLine).append("\n");
					}
				}
			} catch (Exception e) {
				Logger.println(e);
			} finally {
				idleResourceUtil.cleanUp(br1);
				idleResourceUtil.cleanUp(br2);
				idleResourceUtil.cleanUp(isr1);
				idleResourceUtil.cleanUp(isr2);
			}

			if (resultBuffer.length() != 0) {
				writeResultToFile(I18N_TRANSLATION_AGENCY_FILEPATH,
						resultBuffer.toString());
			}

			if (errBuffer.length() != 0) {
				errBuffer.insert(0, "*Translation Agency Document: "
						+ translationAgency_path + "*\n\n");
				errBuffer.insert(0, "*i18n property: " + i18n_path + "*\n");
				writeResultToFile(I18N_ERROR_FILEPATH, errBuffer.toString());
			}

			break;
		}
	}

	/**
	 * Opens a file with the platform default charset and returns null on any failure, such as a
	 * missing path or a directory; the caller owns the reader and must close it.
	 */
	private static InputStreamReader findFile(String path) {
		InputStreamReader reader = null;

		try {
			reader = new InputStreamReader(new FileInputStream(path));
		} catch (Exception e) {

		}

		return reader;
	}

	/**
	 * Appends to the named file rather than replacing it, using the platform default charset; an
	 * empty result writes nothing and prints nothing.
	 */
	private static void writeResultToFile(String filaPath, String result) {
		if (result.length() == 0)
			return;

		OutputStreamWriter osw = null;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

		try {
			FileOutputStream fos = new FileOutputStream(filaPath, true);
			osw = new OutputStreamWriter(fos);

			osw.write(result);
			osw.close();
		} catch (IOException e) {
			Logger.println(e);
			System.out.println("write file error!");
		} finally {
			idleResourceUtil.cleanUp(osw);
		}

		System.out.println("write info to " + filaPath + "!");
	}
	
	/**
	 * Replaces the whole content of the file with result, creating the file if it does not exist.
	 */
	private static void writeResultOverOldFile(String filePath, String result) {
		FileWriter fw = null;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

		try {
			fw = new FileWriter(filePath);
			fw.write(result);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			Logger.println(e);
		} finally {
			idleResourceUtil.cleanUp(fw);
		}
	}

	/**
	 * True when the string holds at least one ASCII letter A to Z or a to z; accented letters and
	 * other scripts do not count, and an empty string gives false.
	 */
	private static boolean isContainsEnglish(String str) {
		String regEx = "[a-zA-Z]";
		Pattern pat = Pattern.compile(regEx);
		Matcher matcher = pat.matcher(str);
		boolean flg = false;

		if (matcher.find())
			flg = true;

		return flg;
	}

	/**
	 * Scans the file at path for the first line whose key equals value and whose value is
	 * non-empty, and returns that value untrimmed, or null. Empty entries such as "Save=" are
	 * passed over, so untranslated lines in a document never match. Opening the file throws if the
	 * path is missing, which the callers pass on to main.
	 */
	private static String findPropertyValueBySpecificKey(String path,
			String value) throws Exception {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(
				path));
		BufferedReader br = null;
		String result = null;
		String[] key = null;
		String strLine;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

		try {
			br = new BufferedReader(reader);

			while ((strLine = br.readLine()) != null) {
				if (strLine.contains("=")) {
					key = strLine.split("=", 2);

					if (key.length <= 1)
						continue;

					if (key[0].equals(value) && (!key[1].isEmpty())) {
						result = key[1];
						break;
					}
					
					// The key from the file is trimmed only for this second test, while value is
					// never trimmed: the line "Save =Guardar" matches "Save" here.
					key[0] = key[0].trim();
					
					if (key[0].equals(value) && (!key[1].isEmpty())) {
						result = key[1];
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.println(e);
		} finally {
			idleResourceUtil.cleanUp(br);
		}

		return result;
	}

	/**
	 * Returns the whole "key=value" line of the first line whose key exactly equals value, or null
	 * when none does.
	 */
	private static String findPropertyValueUsePropertyKey(String path,
			String value) throws Exception {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(
				path));
		BufferedReader br = null;
		String result = null;
		String[] key = null;
		String strLine;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

		try {
			br = new BufferedReader(reader);

			while ((strLine = br.readLine()) != null) {
				if (strLine.contains("=")) {
					key = strLine.split("=", 2);

					if (value.equals(key[0])) {
						result = key[0] + "=" + key[1];
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.println(e);
		} finally {
			idleResourceUtil.cleanUp(br);
		}

		return result;
	}

	/**
	 * Looks only at lines holding both '=' and "->". For the first whose key equals value, it
	 * returns the key joined to the trimmed text after the first "->" of the value: "btn=Save ->
	 * Guardar " gives "btn=Guardar".
	 */
	private static String findPropertyValueUseArrowSymbol(String path,
			String value) throws Exception {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(
				path));
		BufferedReader br = null;
		String result = null;
		String[] key = null;
		String[] values = null;
		String strLine;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

		try {
			br = new BufferedReader(reader);

			while ((strLine = br.readLine()) != null) {
				if (strLine.contains("=") && strLine.contains("->")) {
					key = strLine.split("=", 2);
					values = key[1].split("->");

					if (value.equals(key[0])) {
						result = key[0] + "=" + values[1].trim();
						System.out.println(result);
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.println(e);
		} finally {
			idleResourceUtil.cleanUp(br);
		}

		return result;
	}
	
	/**
	 * For keys of the form "old->new", returns the new part of the first line whose old part
	 * equals value, or null.
	 */
	private static String findPropertyKeyUseArrowSymbol(String path,
			String value) throws Exception {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(
				path));
		BufferedReader br = null;
		String result = null;
		String[] keyValue = null;
		String[] key = null;
		String strLine;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

		try {
			br = new BufferedReader(reader);

			while ((strLine = br.readLine()) != null) {
				if (strLine.contains("=")) {
					keyValue = strLine.split("=", 2);
					if (keyValue[0].contains("->")) {
						key = keyValue[0].split("->");
						
						if (value.equals(key[0])) {
							result = key[1];
							System.out.println(result);
							break;
						}
						
					}	
				}
			}
		} catch (Exception e) {
			Logger.println(e);
		} finally {
			idleResourceUtil.cleanUp(br);
		}

		return result;
	}

	/**
	 * Reverse lookup: returns the key of the first line whose value is exactly equal to the given
	 * text, untrimmed, or null.
	 */
	private static String findKeyUseEnglishValue(String path, String value)
			throws Exception {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(
				path));
		BufferedReader br = null;
		String result = null;
		String[] key = null;
		String strLine;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

		try {
			br = new BufferedReader(reader);

			while ((strLine = br.readLine()) != null) {
				if (strLine.contains("=")) {
					key = strLine.split("=", 2);

					if (value.equals(key[1])) {
						result = key[0];
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.println(e);
		} finally {
			idleResourceUtil.cleanUp(br);
		}

		return result;
	}

	/**
	 * Walks the folder tree depth-first and adds matching files to SOURCE_CODE_LIST. The name test
	 * uses contains, so a name such as "a.json" or "a.java.bak" also counts, and ".jsp" names also
	 * hold ".js". Directories whose names contain ".svn" are skipped.
	 */
	public static void allFiles(String folder) {
		File fl = new File(folder);
		File[] files = fl.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				if (file.getName().contains(".jsp")
						|| file.getName().contains(".java")
						|| file.getName().contains(".js"))
					SOURCE_CODE_LIST.add(folder + file.getName());
			} else {
				if (!file.getName().contains(".svn"))
					allFiles(folder + file.getName() + "/");
			}

		}
	}

}
