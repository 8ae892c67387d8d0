/*
 * Static helpers for converting string collections to arrays, UTF-8 stream and byte handling, URL
 * encoding with spaces as %20, formatting timestamps, splitting text into lines, and a few string
 * checks. The methods do not call each other and keep no shared state; the only fields are
 * constants. Most methods that catch an exception log it and return null or "", so callers must
 * check for those values.
 */
package com.cytenix.chatoa.utils;

import android.media.MediaMetadataRetriever;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class StringUtils
{

	private static final String LOG_TAG = "StringUtils";

	public static final char SPACECHAR = ' ';
	public static final char RCHAR = '\r';
	public static final char NCHAR = '\n';

	/**
	 * A null collection gives null, not an empty array.
	 */
	public static String[] toStringArray(Collection<String> col)
	{
		if (col == null)
		{
			return null;
		}

		return col.toArray(new String[col.size()]);
	}

    public static String[] toStringArray(Enumeration<String> col)
	{
		if (col == null)
		{
			return null;
		}

		// Collections.list reads the enumeration to its end, so the caller cannot iterate it
		// again.
		List<String> list = Collections.list(col);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * A null stream gives "", while a read or decode error gives null. The stream is left open for
	 * the caller.
	 */
	public static String decodeUTF8String(InputStream ins)
	{
		try
		{
			if (ins == null)
			{
				return "";
			}

			ByteArrayOutputStream ous = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int nbytes = 0;
			while ((nbytes = ins.read(buf, 0, buf.length)) > 0)
			{
				ous.write(buf, 0, nbytes);
			}

			return new String(ous.toByteArray(), "utf-8");
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.getMessage(), e);
			return null;
		}
	}

	public static byte[] getUTF8Bytes(String utf8String)
	{
		try
		{
			return utf8String.getBytes("utf-8");
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.getMessage(), e);
			return null;
		}

	}

    public static String urlEncode(String urlString)
	{
		try
		{
			// URLEncoder turns spaces into '+', so they are rewritten as %20. A literal '+' in the
			// input is already encoded as %2B and is not affected.
			String postData = URLEncoder.encode(urlString, "utf-8");
			if(postData.indexOf("+")>-1)
			{
				postData = postData.replace("+","%20");
			}
			return postData;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG,e.getMessage());
			return "";
		}
    }


	public static String urlDeocde(String urlString)
	{
		try
		{
			// URLDecoder reads '+' as a space, so "a%20b" decodes to "a b" either way. A null
			// argument throws inside the try and yields "".
			if(urlString.indexOf("%20")>-1)
		    {
				   urlString = urlString.replace("%20","+");
			}
			return URLDecoder.decode(urlString, "UTF-8");
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG,e.getMessage());
			return "";
		}
	}


	public static String timeString(long timestamp)
	{
		return DateFormat.format("yyyy-MM-dd kk:mm", timestamp).toString();
	}

	public static String onlytimeString(long timestamp)
	{
		return DateFormat.format("kk:mm", timestamp).toString();
	}


	public static String dateString(long timestamp)
	{
		return DateFormat.format("yyyy-MM-dd", timestamp).toString();
	}
	
	
	// Converts full-width characters to their half-width forms
	public static String ToDBC(String input) { 
        // Each char strictly between the two bounds is moved down by a fixed offset, the single
        // checked code becomes a plain space, and every other char is kept.
        char[] c = input.toCharArray(); 
        for (int i = 0; i< c.length; i++) { 
          if (c[i] == 12288) { 
            c[i] = SPACECHAR; 
            continue;
         }
          if (c[i]> 65280&& c[i]< 65375) 
             c[i] = (char) (c[i] - 65248); 
          } 
        return new String(c); 
     } 

	/**
	 * Each line keeps its terminator, and "\r\n" stays together. For example, "a\r\nb\nc" gives
	 * ["a\r\n", "b\n", "c"]. A trailing terminator adds no empty last line, and an empty array
	 * gives an empty list.
	 */
	public static ArrayList<String> splitToLines(char[] chars)
	{
		ArrayList<String> result = new ArrayList<String>();
		int len = chars.length;

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < len; i++)
		{
			char tmp = chars[i];
			sb.append(tmp);

			if (tmp == RCHAR)
			{
				// Looks one char ahead so that a CR followed by LF closes a single line. The i++
				// then skips the LF.
				char next = i + 1 < len ? chars[i + 1] : 0;
				if (next == NCHAR)
				{
					sb.append(next);
					i++;
				}
				result.add(sb.toString());
				sb.delete(0, sb.length());
			}
			else if (tmp == NCHAR)
			{
				result.add(sb.toString());
				sb.delete(0, sb.length());
			}
            else if(i==len-1)
			{
				result.add(sb.toString());
			}

		}

		return result;
	}

	/**
	 * Treats null, the empty string and the literal "null" as empty.
	 * @param str
	 * @return
	 */

	public static boolean isEmpty(String str)
	{
		if(str==null || str.length()==0)
			return true;
		else
		{
			if(str.equals("null"))
				return true;
		}
		return false;
	}


	public static boolean isNumeric(String str){
	    try{
	      // Anything Double.parseDouble accepts counts, such as "1e3", "NaN" or " 12 ". Null or
	      // unparsable text returns false.
	      Double.parseDouble( str ) ;
	      return true ;
	    }catch(Exception e){
	      return false ;
	    }
	  }



	/**
	 * Reads the media mime type of a file.
	 * @param url   File_Path
	 * @return
	 */
	public static String getMimeType(String url)
	{
		String type = "*/*";
		MediaMetadataRetriever metadata = new MediaMetadataRetriever();
		try
		{
			if (url!=null)
			{
				metadata.setDataSource(url);
				type = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			}
		}
		catch(Exception e)
		{
			return "*/*";
		}


		return type;
	}



	public static String byteASCIIstr(byte[] b){
		String result = "";
		for (int i = 0; i<b.length; i++){
			result += (char) (b[i]);
		}
		return result;
	}




}
