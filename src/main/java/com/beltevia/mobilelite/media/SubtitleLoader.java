/*
 * Loads one subtitle file into a shared list of cues sorted by start time. load clears the list,
 * opens the uri by an HTTP GET for webdav uris or as a local file, and reads the whole body when
 * its size lies between 11 bytes and 1 MiB. The bytes are decoded by byte-order mark or zero-byte
 * pattern, then parsed as SRT or SSA/ASS according to the file extension.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

public final class SubtitleLoader {
	private static SubtitleLoader instance;
	
	/**
	 * Refilled by each load, so readers see the cues of the last loaded file.
	 */
	public List<SubtitleCue> cues = new ArrayList<SubtitleCue>();
	
	private SubtitleLoader() {
		
	}
	
	public static SubtitleLoader getInstance() {
		if (instance == null) {
			instance = new SubtitleLoader();
		}
		
		return instance;
	}

	/**
	 * Turns an SRT time into milliseconds, e.g. 01:02:03,456 gives (3600 + 120 + 3) * 1000 + 456 =
	 * 3723456; text without three colon parts and one comma gives 0, and non-numeric parts throw
	 * NumberFormatException.
	 */
	private static long parseSrtTime(String time) {
		long duration = 0;
		String parts[] = time.split(":");
		if (parts.length == 3) {
			long hour = new Long(parts[0]);
			long min = new Long(parts[1]);
			String secondParts[] = parts[2].split(",");
			if (secondParts.length == 2) {
				long sec = new Long(secondParts[0]);
				long msec = new Long(secondParts[1]);
				duration = (hour * 60 * 60 + min * 60 + sec) * 1000 + msec; 
			}
		}
		
		return duration;
	}
	
	/**
	 * Same as parseSrtTime but with a dot before the fraction, which counts hundredths of a
	 * second, so "0:01:02.50" gives (60 + 2) * 1000 + 500 = 62500.
	 */
	private static long parseAssTime(String time) {
		long duration = 0;
		String parts[] = time.split(":");
		if (parts.length == 3) {
			long hour = new Long(parts[0]);
			long min = new Long(parts[1]);
			// The dot is escaped because split takes a regular expression.
			String secondParts[] = parts[2].split("\\.");
			if (secondParts.length == 2) {
				long sec = new Long(secondParts[0]);
				long msec = new Long(secondParts[1]);
				duration = (hour * 60 * 60 + min * 60 + sec) * 1000 + msec * 10; 
			}
		}
		
		return duration;
	}
	
	/**
	 * Removes each {...} block and keeps the text around it; for "a{x}b{c" the first block is
	 * dropped and the unclosed brace is kept with what follows, giving "ab{c".
	 */
	private static String stripOverrideTags(String text) {
		String result = "";
		
		int tagStartPos = 0;
		
		// Position right after the last removed tag.
		int tagEndPos = 0;
		while (true) {
			tagStartPos = text.indexOf("{", tagEndPos);
			if (tagStartPos >= 0) {
				int closePos = text.indexOf("}", tagStartPos);
				if (closePos >= 0) {
					result += text.substring(tagEndPos, tagStartPos);
					tagEndPos = closePos + 1;
				} else {
					result += text.substring(tagEndPos);
					break;
				}
			} else {
				result += text.substring(tagEndPos);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Matches cues over the whole content rather than the split lines: a sequence number, a start
	 * --> end time line, then text up to the next "number, whitespace, number:" start or the end
	 * of input; DOTALL lets the text span lines.
	 */
	private void parseSrt(String content) {
		String[] lines = content.split("\n");
		SubtitleCue cue;
		String seq, time, text;
		String[] times;
		Pattern p;
		String reg = "(\\d+)\\s+(\\d+:\\d+:\\d+,\\d+\\s+-->\\s+\\d+:\\d+:\\d+,\\d+\\s+)(.+?)(?=(\\d+\\s+\\d+:)|$)";
	    p = Pattern.compile(reg, Pattern.DOTALL);
	    Matcher m = p.matcher(content);
		while (m.find()) {
			int c = m.groupCount();
			seq = m.group(1);
			time = m.group(2);
			text = m.group(3);
			Log.d("SubtitleEngine", "Sequence:" + seq);
			
			times = time.split("-->");
			if (times.length == 2) {
				long startTime = parseSrtTime(times[0].trim());
				long endTime = parseSrtTime(times[1].trim());
				cue = new SubtitleCue();
				
				cue.startMs = startTime;
				// Duration is end minus start, e.g. 00:00:01,000 --> 00:00:03,500 gives 2500.
				cue.durationMs = endTime - startTime;
				
				cue.text = stripOverrideTags(text);
				
				cues.add(cue);
			} else {
				
				break;
			}
		}
		
		Log.d("SubtitleEngine", "");
	}
	
	/**
	 * Reads only lines starting with "Dialogue: " that have at least nine commas; field 1 is the
	 * start and field 2 the end, so "Dialogue: 0,0:00:01.00,0:00:03.00,Default,,0,0,0,,Hi" gives
	 * start 1000, duration 2000 and text "Hi".
	 */
	private void parseAss(String content) {
		String[] lines = content.split("\n");
		SubtitleCue cue;
		for (String line : lines) {
			String trimmedLine = line.trim();
			if (trimmedLine.startsWith("Dialogue: ")) {
				String[] fields = trimmedLine.split(",");
				if (fields.length >= 9) {
					cue = new SubtitleCue();
					
					// Start time.
					cue.startMs = parseAssTime(fields[1]);
					
					// Duration - Start.
					cue.durationMs = parseAssTime(fields[2]);
					cue.durationMs -= cue.startMs;
					
					// Get the text.
					int commaCount = 0;
					int posStart = 0;
					int posEnd = 0;
					
					// The text begins after the ninth comma, so commas inside the text survive; if
					// the ninth comma ends the line, text stays null and becomes empty below.
					for (int i = 0; i < trimmedLine.length(); ++i) {
						if (trimmedLine.charAt(i) == ',') {
							++commaCount;
							if (commaCount == 9) {
								if (i + 1 < trimmedLine.length()) {
									posStart = i + 1;
									cue.text = trimmedLine.substring(posStart).trim();
									
									if (cue.text.startsWith("{")) {
										// Seek next {.
										posEnd = cue.text.indexOf("}");
										if (posEnd >= 0) {
											cue.text = cue.text.substring(posEnd + 1);
										}
									}
									
									cue.text = stripOverrideTags(cue.text);
								} else {
									break;
								}
								
								break;
							}
						}
					}
					
					if (cue.text == null) {
						cue.text = "";
					}
					
					// ASS marks a forced line break with a backslash followed by N; each one
					// becomes a real newline.
					if (cue.text.indexOf("\\N") >= 0) {
						// It's a newline character.
						cue.text = cue.text.replace("\\N", "\n");
					}
					
					cues.add(cue);
				}
			}
		}
	}
	/**
	 * Clearing first means a null uri or a failed open leaves the list empty.
	 */
	public final void load(Uri uri) {
		cues.clear();
		try {
			if (uri != null) {
				String content = "";
				
				InputStream is = null;
				long size = 0;
				String scheme = uri.getScheme();
				// scheme is taken from the uri as passed in, before resolveWebdavUri, and it picks
				// the branch below.
				uri = StorageManager.getInstance().resolveWebdavUri(uri);
				try {
					if (TextUtils.equals(scheme, "webdav")) {
						DefaultHttpClient client = new DefaultHttpClient();
						WebDavAccount account = StorageManager.getInstance().getCallback();
						HttpGet get = new HttpGet(StorageManager.getInstance().toEncodedString(uri));
						get.setHeader("Host", uri.getHost());
						if (!FileUtils.isEmpty(account.getUsername()) && !FileUtils.isEmpty(account.getPassword())) {
							String credentials = account.getUsername() + ":" + account.getPassword();
							String authStr = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
							get.setHeader("Authorization", authStr);
						}
						HttpResponse response = client.execute(get);
						is = response.getEntity().getContent();
						// An unknown content length is negative, which fails the size check below,
						// so such a body is not read.
						size = response.getEntity().getContentLength();
					} else {
						File file = new File(uri.getPath());
						is = new FileInputStream(file);
						size = file.length();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reads only bodies of 11 bytes up to just under 1 MiB; the lower bound also keeps
				// the 10-byte checks on c below in range, and other sizes leave content empty so
				// no cues are parsed.
				if (is != null && size < 1024 * 1024 && size > 10) {
					DataInputStream dis = new DataInputStream(is);
					int totalRead = 0;
					int read = 0;
					int remains = (int)size;
					byte[] c = new byte[(int)size];
					
					try {
						// Reads until size bytes arrive or the stream ends, retrying after a
						// socket timeout; a stream that ends early leaves the rest of c as zero
						// bytes.
						while (totalRead < size) {
							try {
								remains = (int)(size - totalRead);
								read = dis.read(c, totalRead, remains);
							} catch (Exception e) {
								if (e instanceof SocketTimeoutException) {
									read = 0;
								} else {
									throw e;
								}
							}
							if (read < 0)
								break;
							totalRead += read;
						}
						
						// FF FE and FE FF are the UTF-16 byte-order marks and EF BB BF the UTF-8
						// one; the mark is skipped before decoding.
						if ((c[0] & 0xFF) == 0xFF && (c[1] & 0xFF) == 0xFE) {
							// UTF16-LE.
							content = EncodingUtils.getString(c, 2, c.length - 2, "UTF-16LE");
						} else if ((c[0] & 0xFF) == 0xFE && (c[1] & 0xFF) == 0xFF) {
							// UTF16-BE.
							content = EncodingUtils.getString(c, 2, c.length - 2, "UTF-16BE");
						} else if ((c[0] & 0xFF) == 0xEF && (c[1] & 0xFF) == 0xBB && (c[2] & 0xFF) == 0xBF) {
							// UTF-8 with BOM.
							content = EncodingUtils.getString(c, 3, c.length -3, "UTF-8");
						} else {
							// Maybe UTF-16, without BOM.
							int absoluteZero = 1;
							// With no mark, zeros at every odd index among the first 10 bytes
							// point to UTF-16LE text of ASCII characters, zeros at every even
							// index point to UTF-16BE, and anything else is decoded as UTF-8.
							for (int i = 0; i < 10; ++i) {
								if (i % 2 > 0) {
									if (c[i] != 0) {
										absoluteZero = 0;
										
										break;
									}
								}
							}
							
							if (absoluteZero != 0) {
								// Maybe UTF16-LE, without BOM.
								content = EncodingUtils.getString(c, "UTF-16LE");
							} else {
								absoluteZero = 1;
								for (int i = 0; i < 10; ++i) {
									if (i % 2 == 0) {
										if (c[i] != 0) {
											absoluteZero = 0;
											
											break;
										}
									}
								}
								
								if (absoluteZero != 0) {
									// Maybe UTF16-BE, without BOM.
									content = EncodingUtils.getString(c, "UTF-16BE");
								} else {
									// Use UTF8 for other cases.
									content = EncodingUtils.getString(c, "UTF-8");
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// The parser is chosen by the lower-cased extension of the resolved uri's path;
				// any other extension yields no cues.
				if (!TextUtils.isEmpty(content)) {
					String ext = StorageManager.getExtension(uri.getPath()).toLowerCase();
					if (TextUtils.equals(ext, "srt")) {
						// The URL is SRT file.
						parseSrt(content);
					}
					
					if (TextUtils.equals(ext, "ssa") || TextUtils.equals(ext, "ass")) {
						// The URI is ASS file.
						parseAss(content);
					}
				}
				
				// Puts cues in start-time order even when the file lists them out of order.
				Collections.sort(cues);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
