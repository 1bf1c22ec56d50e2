/*
 * Loads a list of billing points from an XML asset. load parses every item element, in document
 * order, into an immutable FeeItem, and the lookups scan that list linearly for the first match.
 * Any read or parse problem makes load log the error and return null instead of a partial list.
 */
package com.brilavan.pay.manager;

import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 计费点：assets 中的计费文件，每个 item 有 id、price（分）、code、desc
 */
public class FeeInfo {
    public static class FeeItem {
        private final int id;
        private final int price;
        private final String code;
        private final String desc;

        FeeItem(int id, int price, String code, String desc) {
            this.id = id;
            this.price = price;
            this.code = code;
            this.desc = desc;
        }

        public int getPrice() { return price; }

        public String getCode() { return code; }

        public String getDesc() { return desc; }
    }

    private final List<FeeItem> items = new ArrayList<>();

    /**
     * 读取计费文件，没有或格式错误时返回 null
     */
    static FeeInfo load(Context context, String fileName) {
        // Try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream in = context.getAssets().open(fileName)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagName("item");
            FeeInfo info = new FeeInfo();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element item = (Element) nodes.item(i);
                // A missing attribute reads as an empty string, and parseInt throws on it, so one
                // item without a numeric id or price discards the whole file.
                info.items.add(new FeeItem(Integer.parseInt(item.getAttribute("id")),
                        Integer.parseInt(item.getAttribute("price")), item.getAttribute("code"), item.getAttribute("desc")));
            }
            return info;
        } catch (Exception e) {
            LogUtil.e("pay-manager", "fee file " + fileName + " error: " + e);
            return null;
        }
    }

    /**
     * When ids repeat, the first item in file order wins; returns null if no item has this id.
     */
    public FeeItem getFeeItem(int id) {
        for (FeeItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Both fields must match. For example, an item with id 3 and price 600 is found by (3, 600)
     * but not by (3, 100).
     */
    public FeeItem getFeeItem(int id, int price) {
        for (FeeItem item : items) {
            if (item.id == id && item.price == price) {
                return item;
            }
        }
        return null;
    }
}
