/*
 * Static helpers that keep an identifier string in a file under the app's data directory, hash
 * text with SHA-1 into lowercase hex, and check a stored "hash-id" string against the id held in
 * OpenUDID_manager's preferences. They also read and write plain text files in app-private
 * storage. writeToSDFile and readFromSDFile share the file named by ODID_STRING_PATH, and
 * validateODID uses SHA1, which in turn uses convertToHex. Most failures are logged or printed and
 * turned into an empty string or false; SHA1 is the exception and throws instead.
 */
package com.prisavex.nativeutils.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities {

	private static final String    ODID_STRING_PATH = "bgodid";
	public static String    REFERRER_STRING_PATH = "inmobi_config.txt";
	private static final String TAG = "NativeUtilities"; 
			
	/**
	 * Returns true only for the MEDIA_MOUNTED state, so a read-only mount
	 * (MEDIA_MOUNTED_READ_ONLY) gives false.
	 */
	private static boolean externalMemoryAvailable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	private static String convertToHex(byte[] digest) {
		// Two lowercase hex digits per byte, upper nibble first.
		StringBuilder hexString = new StringBuilder();
		short unsignedByte=0;  
		for (byte b : digest) {   
			// Masking with 0xFF undoes sign extension. For example, byte -85 becomes 171 (0xAB),
			// so the upper nibble 10 gives 'a' and the lower nibble 11 gives 'b'.
			unsignedByte=(short)(b&0x00FF);
			short i = (short)((unsignedByte >>> 4) & 0x0F);
			// The inner loop runs exactly twice: first with the upper nibble computed above, then
			// with the lower nibble set at the end of the first pass.
			for(byte j=0;j<2;j++){
				if (0 <= i && i <= 9) 
					hexString.append((char)('0' + i));
				else 
					hexString.append((char)('a' + (i-10)));
				i = (short)(unsignedByte & 0x0F);
	        }
		}
		return hexString.toString();   
	}
	
	
	/**
	 * The result is always 40 hex characters, because a SHA-1 digest is 20 bytes. ISO-8859-1
	 * encodes every char as one byte, so text.length() equals the byte count; chars outside that
	 * charset are encoded as '?'.
	 */
	static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
	    MessageDigest md;
	    md = MessageDigest.getInstance("SHA-1");
	    md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    byte[] sha1hash = md.digest();
	    return convertToHex(sha1hash);
	}

	/**
	 * Replaces the whole content of the ODID_STRING_PATH file under the package's dataDir. The
	 * bytes use the platform default charset.
	 */
	static void writeToSDFile(String data, Context c){
		try{
			Log.i(TAG, "writeToSDFile");
		    PackageManager m = c.getPackageManager();
		    String s = c.getPackageName();
		    PackageInfo p = m.getPackageInfo(s, PackageManager.GET_META_DATA);
		    String dataDir = p.applicationInfo.dataDir;
			File rootDir = new File(dataDir);
			File configFile = new File(rootDir,ODID_STRING_PATH);
			if(configFile.exists()) {
				configFile.delete();
			}
			// try-with-resources closes the stream when a write fails too.
			try (FileOutputStream fileOutputStream = new FileOutputStream(configFile)) {
				fileOutputStream.write(data.getBytes());
				fileOutputStream.flush();
			} catch(Exception e) {
				e.printStackTrace();
			}
	    } catch(Exception e) {
	    	Log.i(TAG, "File write failed: " + e.toString());
	    }
	}    
	    
	/**
	 * Returns the file decoded with the default charset, or "" when the file is missing or cannot
	 * be read.
	 */
	static String readFromSDFile(Context c){
		// Read text from file stored in internal app's private memory area
		try {
			String storedText = "";
		    PackageManager m = c.getPackageManager();
		    String s = c.getPackageName();
		    PackageInfo p = m.getPackageInfo(s, PackageManager.GET_META_DATA);
		    String dataDir = p.applicationInfo.dataDir;
			File rootDir = new File(dataDir);
			File configFile = new File(rootDir,ODID_STRING_PATH);
		    try (FileInputStream fileInputStream = new FileInputStream (configFile)) {
				int size;
				size=fileInputStream.available();
				byte[] buffer=new byte[size];
				fileInputStream.read(buffer);
				storedText=new String(buffer);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		    return storedText;
		} catch (Exception e) {
			Log.i(TAG, "File read failed: " + e.toString());
    	}
		return "";
	}  


	/**
	 * Splits on '-' and takes part 0 as the hash and part 1 as the id. A null, blank or dash-free
	 * input gives false. If no "openudid" is stored yet, the saved id is adopted and true is
	 * returned without checking the hash. Otherwise both parts must match, ignoring case: for a
	 * stored id "X", the input must be SHA1("X") + "-X".
	 */
	static boolean validateODID(Context c, String oldODID) {
		if (oldODID != null && oldODID.trim().length() > 0) {
			try {
				String[] odids = oldODID.split("-");
				if (odids.length < 2) {
					return false;
				}
				String lastSavedODID = odids[1];
				String savedHash = odids[0];
				OpenUDID_manager mOpenUDID_manager = new OpenUDID_manager(c);
				String prevUDID = mOpenUDID_manager.mPreferences.getString("openudid", null);
				if (prevUDID == null) {
					SharedPreferences.Editor editor = mOpenUDID_manager.mPreferences.edit();
					editor.putString("openudid", lastSavedODID);
					// commit() writes synchronously, so the adopted id is on disk before true is
					// returned.
					editor.commit();
					return true;
				} else {
					String sha1UDID = SHA1(prevUDID);
					return lastSavedODID.equalsIgnoreCase(prevUDID) && sha1UDID.equalsIgnoreCase(savedHash);
				}
			} catch (Exception e) {
				log("Exception in validating ODID:" + e.getMessage());
			}
			return false;
		}
		return false;
	}
	
	
	
	/**
	 * Any old file is deleted and the new one is written in MODE_PRIVATE with the default charset.
	 */
	public static void writeToFile(String data, Context context, String filePath) {
		context.deleteFile(filePath); 
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filePath, Context.MODE_PRIVATE))) {
			outputStreamWriter.write(data);
		}
		catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
	}    
	    
	/**
	 * Line breaks are dropped: a file holding "a\nb" is returned as "ab". A missing file gives "".
	 */
	public static String readFromFile(String path, Context context) {
		String ret = "";
		try (InputStream inputStream = context.openFileInput(path)) {
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				
				while ( (receiveString = bufferedReader.readLine()) != null ) {
				    stringBuilder.append(receiveString);
				}
	
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			Log.i(TAG, "File not found: " + e.toString());
		} catch (IOException e) {
			Log.i(TAG, "Can not read file: " + e.toString());
		}
	
		return ret;
	}
	
	static void log(String in) {
		Log.i(TAG, "[Native]: " + in);
	}
}
