/*
 * Parses an XML string into a flat map from each direct child element of the root to its trimmed
 * text, encoding the string as UTF-8 bytes for the default DOM parser.
 */
package com.brilavan.core.common.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLUtils {
    /**
     * 根节点下各子元素的名字和文本，解析失败返回 null
     */
    public static Map<String, String> decodeXml(String content) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
            Map<String, String> map = new HashMap<>();
            NodeList children = document.getDocumentElement().getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                // Text, comment and whitespace nodes between the elements are skipped.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // A repeated element name keeps only its last value, and getTextContent joins
                    // the text of all descendants, so nested elements collapse into one string.
                    map.put(node.getNodeName(), node.getTextContent().trim());
                }
            }
            return map;
        } catch (Exception e) {
            // A null content fails at getBytes inside the try and also ends here, giving null.
            LogUtil.e("XMLUtils", "decodeXml error: " + e.getMessage());
            return null;
        }
    }
}
