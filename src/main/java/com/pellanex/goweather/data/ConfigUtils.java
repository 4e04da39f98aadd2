/*
 * Persists plugin descriptions, and the package name of one chosen plugin, as small XML files in
 * the app's private storage, and parses them back. savePluginInfos writes a plugins root with one
 * plugin element per entry: its scalar fields become attributes and its download URLs become
 * nested url elements. readPluginInfos walks that layout with a pull parser to rebuild Plugin
 * objects. saveUsePlugin and readUsePlugin are a second pair that store and recover a single
 * pk_name, and each save replaces the whole file.
 */
package com.pellanex.goweather.data;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ConfigUtils 
{
	public static void savePluginInfos(List<Plugin> plugins, Context context, String fileName) throws Exception
	{
        // MODE_PRIVATE truncates any existing file, so the list passed in becomes the complete
        // stored set; an empty list yields a plugins element with count 0 and no children.
        FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE); 
        try {
        
        XmlSerializer serializer = Xml.newSerializer();  
        
        OutputStreamWriter outputWriter = new OutputStreamWriter(output, "utf-8");
        BufferedWriter bufferedWriter = new BufferedWriter(outputWriter); 
        
		serializer.setOutput(bufferedWriter);  
		
		serializer.startDocument("utf-8", true);  
		
		// The tab and newline text nodes only indent the output; the readers skip them because
		// they react to start and end tags alone.
		serializer.text("\n");
		
        serializer.startTag("", "plugins");
        serializer.attribute("", "count", String.valueOf(plugins.size()));
        
        serializer.text("\n");
        
        Iterator<Plugin> iterator = plugins.iterator();
        
        while(iterator.hasNext())
        {
        	Plugin plugin = iterator.next();
        	
        	serializer.text("\t");
            serializer.startTag("", "plugin");
            int iPluginId = plugin.getId();
			serializer.attribute("", "id", String.valueOf(iPluginId));
			serializer.attribute("", "app_name", plugin.getApp_name());
			serializer.attribute("", "pk_name", plugin.getPk_name());
			// The float version is stored as its decimal string, e.g. 1.0f becomes "1.0", which
			// readPluginInfos turns back into a float with Float.valueOf.
			serializer.attribute("", "pk_version", new StringBuilder(String.valueOf(plugin.getVersion())).toString());
			List<String> apk_download_urlList = plugin.getApk_download_urlList();
			serializer.attribute("", "image_download_url", plugin.getImage_download_url());
			serializer.attribute("", "size", plugin.getSize());
			serializer.attribute("", "ishad", String.valueOf(plugin.isIshad()));
			try{
				String sMinVersion = plugin.getMinVersion();
				// A null minimum version is stored as an empty string, so this method always
				// writes the min_version attribute.
				if(sMinVersion == null)
					sMinVersion = "";
				serializer.attribute("", "min_version", sMinVersion);
			}catch (Exception e) {
				serializer.attribute("", "min_version", "1.7.1");
			}
			serializer.attribute("", "has_update", String.valueOf(plugin.isHasUpdate()));
			serializer.attribute("", "payable", plugin.getMustPay());
			// A null preview path is written as an empty string, so after a round trip
			// getPreviewImgPath returns "" instead of null.
			serializer.attribute("", "previewimg_path", plugin.getPreviewImgPath() != null ? plugin.getPreviewImgPath() : "");
			
			serializer.text("\n");
			
			// Each URL becomes its own url element inside the plugin element, in list order; a
			// null list produces a plugin element with no url children.
			if(apk_download_urlList != null)
			{
				Iterator<String> urlIterator = apk_download_urlList.iterator();
				while(urlIterator.hasNext())
				{
					String apk_download_url = urlIterator.next();
					serializer.text("\t");
					serializer.startTag("", "url");
					serializer.text(new StringBuilder(String.valueOf(apk_download_url)).toString());
					serializer.endTag("", "url");
					serializer.text("\n");
				}
			}
			
            serializer.endTag("", "plugin");
            serializer.text("\n");
		}
        
        serializer.endTag("", "plugins");
		
		serializer.endDocument();  
		
		bufferedWriter.flush();
		bufferedWriter.close();
        } finally {
        	output.close();
        }
	}
	
	public static List<Plugin> readPluginInfos(Context context, String fileName) throws Exception
	{
		List<Plugin> list = new ArrayList<Plugin>();
		 
		// A missing file makes openFileInput throw FileNotFoundException, which reaches the caller
		// instead of an empty list.
		FileInputStream inputStream = context.openFileInput(fileName); 
		try {
		 
	    XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance(); 
		XmlPullParser pullPaser = pullFactory.newPullParser(); 
		
	    pullPaser.setInput(inputStream, "utf-8"); 
		int eventType = pullPaser.getEventType();
		
		Plugin plugin = null;
		List<String> apk_download_urlList = null; 
		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			String tagName;
			
			switch(eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					{
						tagName = pullPaser.getName(); 
						
						if("plugin".equals(tagName))
						{
							// Each plugin start tag creates a new object and a fresh URL list, and
							// the object is added to the result at once, before its urls are read.
							plugin = new Plugin();
							// id and pk_version are required: without id, Integer.valueOf throws
							// NumberFormatException, and without pk_version, Float.valueOf throws,
							// either of which aborts the whole read.
							plugin.setId(Integer.valueOf(pullPaser.getAttributeValue(null, "id")));
							plugin.setApp_name(pullPaser.getAttributeValue(null, "app_name"));
							try{
								plugin.setPk_name(pullPaser.getAttributeValue(null, "pk_name"));
							}
							catch(Exception e)
							{
								plugin.setPk_name(null);
							}
							plugin.setVersion(Float.valueOf(pullPaser.getAttributeValue(null, "pk_version")));
							apk_download_urlList = new Vector<String>(0);
							plugin.setImage_download_url(pullPaser.getAttributeValue(null, "image_download_url"));
							plugin.setSize(pullPaser.getAttributeValue(null, "size"));
							// Boolean.valueOf yields true only for "true" in any letter case, so a
							// missing ishad or has_update attribute reads as false.
							plugin.setIshad(Boolean.valueOf(pullPaser.getAttributeValue(null, "ishad")));
							try{
								plugin.setMinVersion(pullPaser.getAttributeValue(null, "min_version"));
							}catch (Exception e) {
								plugin.setMinVersion("1.8");
							}
							
							try{
								plugin.setHasUpdate(Boolean.valueOf(pullPaser.getAttributeValue(null, "has_update")));
							}catch (Exception e) {
								plugin.setHasUpdate(false);
							}
							
							try
							{
								plugin.setMustPay(pullPaser.getAttributeValue(null, "payable"));
							}
							catch (Exception e) {
								plugin.setMustPay("0");
							}
							// A missing payable attribute comes back as null from
							// getAttributeValue and is normalized to "0", matching the field's
							// default in Plugin.
							if(plugin.getMustPay() == null)
							{
								plugin.setMustPay("0");
							}
							
							try 
							{
								plugin.setPreviewImgPath(pullPaser.getAttributeValue(null, "previewimg_path"));
							}
							catch (Exception e) {
								plugin.setPreviewImgPath(null);
							}
							
							list.add(plugin);
						}
						else if("url".equals(tagName))
						{
							// nextText reads the url element's text and leaves the parser on its
							// end tag, so the following next() call continues after the url
							// element.
							apk_download_urlList.add(pullPaser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if("plugin".equals(pullPaser.getName()))
					{
						// Closing the plugin element attaches the URLs collected since its start
						// tag; e.g. a plugin with two url children gets a two-entry list, and one
						// with none gets an empty list.
						plugin.setApk_download_url(apk_download_urlList);
					}
					break;
				default:
					break;
			}
			
			eventType = pullPaser.next();
		}
		
		} finally {
		inputStream.close();
		}
		
		return list;
	} 
	
	public static void saveUsePlugin(String pkName, Context context, String fileName) throws Exception
	{
        FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE); 
        try {
        
        XmlSerializer serializer = Xml.newSerializer();  
        
        OutputStreamWriter outputWriter = new OutputStreamWriter(output, "utf-8");
        BufferedWriter bufferedWriter = new BufferedWriter(outputWriter); 
        
		serializer.setOutput(bufferedWriter);  
		
		serializer.startDocument("utf-8", true);  
		
		serializer.text("\n");
        serializer.startTag("", "use_plugin");
        serializer.text("\n");
        {
        	serializer.text("\t");
            serializer.startTag("", "plugin");
            serializer.attribute("", "pk_name", pkName);
            serializer.endTag("", "plugin");
            serializer.text("\n");
        }
        serializer.endTag("", "use_plugin");
		
		serializer.endDocument();  
		
		bufferedWriter.flush();
		bufferedWriter.close();
        } finally {
        	output.close();
        }
	}

	public static String readUsePlugin(Context context, String fileName) throws Exception
	{
		String pkName = "";
		
		FileInputStream inputStream = context.openFileInput(fileName); 
		try {
		 
	    XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance(); 
		XmlPullParser pullPaser = pullFactory.newPullParser(); 
		
	    pullPaser.setInput(inputStream, "utf-8"); 
		int eventType = pullPaser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT) {
			String tagName;
			 
			switch(eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
				{
					tagName = pullPaser.getName(); 
					// With several plugin elements the last one wins; with none the method returns
					// the empty string, and a plugin element without pk_name gives null.
					if("plugin".equals(tagName))
					{
						pkName = pullPaser.getAttributeValue(null, "pk_name");
					}
				}
				break;
				case XmlPullParser.END_TAG:
				{
					
				}
				break;
				default:
				break;
			}
			
			eventType = pullPaser.next();
		}
		
		} finally {
		inputStream.close();
		}
		
		return pkName;
	}
}
