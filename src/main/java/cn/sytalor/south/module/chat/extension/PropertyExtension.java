/*
 * Smack packet extension that maps string keys to Serializable values. setKeyValuePair fills the
 * map, and toXML writes it as a properties element with one property per entry.
 */
package cn.sytalor.south.module.chat.extension;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;

public class PropertyExtension implements ExtensionElement {

	private static final String ELEMENT_NAME = "properties";
	private static final String NAME_SPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";
	/**
	 * A duplicate key replaces the earlier value. HashMap order means properties appear in no
	 * fixed order.
	 */
	private HashMap<String, Object> mProperties;
	
	public PropertyExtension()
	{
		mProperties = new HashMap<String, Object>();
	}

	/**
	 * An empty key, a null value or a non-Serializable value throws IllegalArgumentException and
	 * leaves the map unchanged.
	 */
	public void setKeyValuePair(String key, Object obj)
	{
		if (TextUtils.isEmpty(key)) 
		{
			throw new IllegalArgumentException("can't not set empty key");
		}
		if (obj == null) 
		{
			throw new IllegalArgumentException("can't not set empty value");
		}
		
		if (obj instanceof Serializable) 
		{
			mProperties.put(key, obj);
		}
		else
		{
			throw new IllegalArgumentException("must be set a Serializable value");
		}
	}

	@Override
	public CharSequence toXML() 
	{

		StringBuilder sb = new StringBuilder();

		sb.append(" <properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">");

		for (Map.Entry<String, Object> entry : mProperties.entrySet()) { // 获取hashMap的映射关系
			sb.append("<property>");
			sb.append("<name>");
			sb.append(TextUtils.htmlEncode(entry.getKey()));
			sb.append("</name>");
			// Every value becomes text via String.valueOf and is tagged string, so Integer 5 is
			// sent as "5". Name and value are HTML-escaped so characters such as < and & stay
			// valid XML.
			String valueString=String.valueOf(entry.getValue());
			sb.append("<value type=\"string\">");
			sb.append(TextUtils.htmlEncode(valueString));
			sb.append("</value >");
			sb.append("</property>");
		}
		sb.append("</properties>");
		return sb.toString();
	}
	
	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}


}
