/*
 * In-memory XML element with a name, text, attributes, and ordered children, built through
 * chaining setters. toString writes the tree with Android's XmlSerializer. It stores the
 * serializer and writer in static fields that the recursive getXml walk reads. nodeFromStream
 * builds a tree from a stream with a pull parser, using a stack of open elements.
 */
package com.bh.cig.utils;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlNode {
	
	private String xmlText;
	private String xmlName;
	/**
	 * A HashMap, so attributes are written in hash order, not insertion order.
	 */
	private HashMap<String, String> xmlAttr=new HashMap<String,String>();
	private ArrayList<XmlNode> children=new ArrayList<XmlNode>();
	public XmlNode(String name){
		xmlName = name; 
	}
	
	/**
	 * Only appends this node to the parent's children and keeps no back link; calling it twice
	 * adds the node twice.
	 */
	public XmlNode setParent(XmlNode parent){
		if(parent != null){
			parent.addNode(this);
		}
		return this;
	}
	
	public XmlNode setAttr(String key,String value){
		if (xmlAttr.containsKey(key)) {
			xmlAttr.remove(key);
		}
		xmlAttr.put(key, value);
		return this;
	}
	
	public XmlNode delAttr(String key){
		if (xmlAttr.containsKey(key)) {
			xmlAttr.remove(key);
		}
		return this;
	}
	
	public XmlNode addNode(XmlNode child){
		if (child != null) {
			children.add(child);
		}
		return this;
	}
	
	public XmlNode setName(String name){
		xmlName=name;
		return this;
	}
	
	public XmlNode setText(String text){
		xmlText=text;
		return this;
	}
	
	public String getName(){
		return xmlName;
	}
	
	public String getText(){
		return xmlText;
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public String getAttr(String key){
		if (xmlAttr.containsKey(key) == false) {
			return null;
		}
		return xmlAttr.get(key);
	}
	
	/**
	 * Searches direct children only and returns an empty array when none match.
	 */
	public XmlNode[] getNodesByName(String name){
		ArrayList<XmlNode> arr = new ArrayList<XmlNode>();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).getName().equals(name)) {
				arr.add(children.get(i));
			}
		}
		
		XmlNode[] ret = new XmlNode[arr.size()];
		arr.toArray(ret);
		return ret;
	}
	
	/**
	 * Unlike getNodesByName, returns null rather than an empty array when nothing matches.
	 */
	public XmlNode[] getNodesByAttr(String key,String value){
		ArrayList<XmlNode> arr = new ArrayList<XmlNode>();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				String get = children.get(i).getAttr(key);
				if (get != null && get.equals(value)) {
					arr.add(children.get(i));
				}
			}	
		}
		
		XmlNode[] ret = null;
		if (arr.size() > 0) {
			ret = new XmlNode[arr.size()];
			arr.toArray(ret);
		}
		
		return ret;
	}
	
	public void removeChild(){
		children.clear();
	}
	
	public XmlNode getChild(int index){
		// Combines two 0/1 flags with bitwise AND; e.g. with 3 children, index 2 gives 1 & 1,
		// which returns the child, while index 3 gives 1 & 0 and index -1 gives 0 & 1, which both
		// return null.
		int canGet = (index < 0 ? 0 : 1) & (children.size() > index ? 1 : 0);
		return (canGet != 0 ? children.get(index) : null);
	}
	
	private static XmlSerializer xe;
	private static StringWriter se;
	/**
	 * Depends on toString having set up xe first; text is written only for a node without
	 * children, so a node that has both loses its text.
	 */
	protected void getXml(){
		try {
			xe.startTag("", xmlName);
			Set<Map.Entry<String, String>> entrys = xmlAttr.entrySet();
			for (Iterator<Map.Entry<String, String>> iter = entrys.iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				xe.attribute("", entry.getKey(), entry.getValue());
			}
			if (children.size() == 0 && xmlText != null) {
				xe.text(xmlText);
			}
			for (int i = 0; i < children.size(); i++) {
				children.get(i).getXml();
			}
			xe.endTag("", xmlName);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString(){
		
		// A fresh serializer and writer are created per call, replacing whatever the static fields
		// held.
		xe = Xml.newSerializer();
		se = new StringWriter();
		try {
			xe.setOutput(se);
			xe.startDocument(Global.UTF8, true);
			getXml();
			xe.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If writing fails, returns whatever was written before the exception.
		return se.toString();
	}
	
	/**
	 * A start tag pushes a new node, and an end tag pops the top node and attaches it to the new
	 * top. The last node popped with an empty stack is the root. E.g. for <a><b/></a>, the end of
	 * b attaches b to a, and the end of a leaves an empty stack, returning a.
	 */
	public static XmlNode nodeFromStream(InputStream instream){
		
		XmlNode node = null;	
		XmlNode myroot = null;
		ArrayList<XmlNode> nodelist = new ArrayList<XmlNode>();
		
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(instream, "utf-8");  
	
			int evtType = xmlParser.getEventType();  
			
			while(evtType != XmlPullParser.END_DOCUMENT){  
				switch(evtType){  
					case XmlPullParser.START_TAG:  
						// Element and attribute names and attribute values are trimmed; text is
						// not.
						node = new XmlNode(xmlParser.getName().trim());
						for (int i = 0; i < xmlParser.getAttributeCount(); i++){
							node.setAttr(xmlParser.getAttributeName(i).trim(), xmlParser.getAttributeValue(i).trim());
						}
						nodelist.add(node); 
						break;  
		
					case XmlPullParser.TEXT: 
						// Whitespace-only text is skipped; other text is stored as is on the most
						// recently started node.
						if(node != null && xmlParser.getText().trim().length() > 0) { 
							node.setText(xmlParser.getText());
						}  
						break; 
	
					case XmlPullParser.END_TAG:
						// 闭合的节点挂到其父节点下，最后闭合的即为根节点
						myroot = nodelist.get(nodelist.size() - 1);
						nodelist.remove(myroot); 
						if (nodelist.size() > 0) {
							myroot.setParent(nodelist.get(nodelist.size() - 1));
						}
						break;  
	
				}  
				evtType = xmlParser.next(); 
			}
			// The stream is closed only when parsing finishes; after an exception the last popped
			// node, or null, is returned.
			instream.close();
		} catch (XmlPullParserException e) {
			Log.i("--------------------------------------------------------", "XmlPullParserException");
		} catch (IOException e) {
			Log.i("--------------------------------------------------------", "IOException");
			e.printStackTrace();
		}	
		return myroot;
	}
	

}
