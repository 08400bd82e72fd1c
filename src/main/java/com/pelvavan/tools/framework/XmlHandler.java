/*
 * Flattens a SAX-parsed XML document into a map of strings keyed by occurrence number plus element
 * name, then copies those strings into new objects through their setters. While parsing,
 * startElement numbers each element and records its attributes, characters collects text in a
 * shared buffer, and endElement stores that text and pops the stack of open element names. After
 * parsing, put registers element-to-field mappings, and toList or toSingle read the map by index
 * and hand each value to setData, which converts it by the declared type. startDocument must run
 * before any element callback, because it creates the buffer.
 */
package com.pelvavan.tools.framework;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler implements Serializable {

    private static final long serialVersionUID = 2937227860635294750L;
    // 存储XML文件每一节信息的内容
    Map<String, String> nodes = new HashMap<String, String>();
    // 存储XML和对象字段之间的对应关系
    Map<String, String> fields = new HashMap<String, String>();
    // 存储XML文件每一种节点的个数
    Map<String, Integer> counts = new HashMap<String, Integer>();
    // 用于临时存储每个节点的值

    StringBuffer buf;
    // 当前打开的节点，栈顶为父节点
    List<String> open = new ArrayList<String>();

    /**
     * 遍历List时回调接口
     * 
     * @param <T>
     */
    public static interface OnGetListListener<T> {
        /**
         * Receives each object after its fields are set and before it is added to the list; index
         * runs from 1 to total, and total is the count of the list tag.
         */
        void onGetList(T obj, int index, int total);

        /**
         * Called once after the loop, and only when the list tag occurred at least once.
         */
        void onFinish();
    }

    @Override
    public void startDocument() throws SAXException {
        buf = new StringBuffer();
    }

    @Override
    public void startElement(final String namespaceURI, final String localName,
            final String qName, final Attributes atts) throws SAXException {
        // The buffer is cleared at every start and end tag, so a parent element's stored text
        // only contains characters that come after its last child.
        buf.setLength(0);
        // 节点个数默认设置为1
        Integer count = counts.get(localName);
        // Counts are per element name across the whole document, so in two sibling item elements
        // each holding a name element, the first name gets 1 and the second gets 2.
        if (count != null) {
            counts.put(localName, count + 1);
        } else {
            counts.put(localName, 1);
        }
        // A child counts at least as far as its parent, so a tag that an earlier item left out
        // still takes the index of the item it is in.
        Integer parent = open.isEmpty() ? null : counts.get(open.get(open.size() - 1));
        // Example: if the first item lacks a note element and the second has one, note starts at
        // 1, but its parent item is at 2, so note is raised to 2 and its key becomes "2note".
        if (parent != null && parent > counts.get(localName)) {
            counts.put(localName, parent);
        }
        open.add(localName);

        if (atts != null) {
            // 节点个数从1开始,至关重要
            Integer count2 = counts.get(localName);
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getLocalName(i);
                String value = atts.getValue(i);
                // Uses the count after the parent adjustment, so an id attribute on the second
                // item is stored as "2item.id" and read back with getAttrValue(2, "item", "id").
                nodes.put(count2 + localName + "." + name, value);
            }
        }
    }

    /**
     * 将返回结果填充到对象中
     * 
     * @param inst
     *            对象实例
     * @param fieldName
     *            字段名
     * @param fieldType
     *            字段类型
     * @param value
     *            返回的每一节中的值
     */
    private void setData(final Object inst, String fieldName,
            final String fieldType, String value) {
        // A null value means no matching node was stored, so the field keeps whatever the
        // constructor set.
        if (value != null) {
            String setMethodName = getSetterMethodName(fieldName);
            try {
                Method m = null;
                Object arg = null;
                Class<?> instClass = inst.getClass();
                // The type name must match one of these strings exactly; any other type leaves m
                // null and nothing is set.
                if ("Integer".equals(fieldType)) {
                    // Text that does not parse as a number throws NumberFormatException, which the
                    // catch below logs, so that field alone is skipped.
                    arg = Integer.valueOf(value);
                    m = instClass.getMethod(setMethodName, Integer.class);
                } else if ("int".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, int.class);
                    arg = Integer.valueOf(value).intValue();
                } else if ("Double".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, Double.class);
                    arg = Double.valueOf(value);
                } else if ("double".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, double.class);
                    arg = Double.valueOf(value).doubleValue();
                } else if ("Float".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, Float.class);
                    arg = Float.valueOf(value);
                } else if ("float".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, float.class);
                    arg = Float.valueOf(value).floatValue();
                } else if ("Long".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, Long.class);
                    arg = Long.valueOf(value);
                } else if ("long".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, long.class);
                    arg = Long.valueOf(value).longValue();
                } else if ("String".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, String.class);
                    arg = value;
                } else if ("boolean".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, boolean.class);
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text becomes false without an error.
                    arg = Boolean.valueOf(value).booleanValue();
                } else if ("Boolean".equals(fieldType)) {
                    m = instClass.getMethod(setMethodName, Boolean.class);
                    arg = Boolean.valueOf(value);
                }

                if (m != null) {
                    m.invoke(inst, arg);
                }
            } catch (Exception e) {
                // Failures such as a missing setter or bad number are logged rather than thrown,
                // so the caller's loop carries on with the other fields.
                Log.e("XmlHandler.setData", e.toString());
            }
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {
        // A parser may deliver one element's text in several chunks, so each chunk is appended
        // rather than stored.
        String val = new String(ch, start, length); // 取出该元素的值
        buf.append(val);
    }

    @Override
    public void endElement(final String uri, final String localName,
            final String name) throws SAXException {
        Integer count = counts.get(localName);
        // Only reached when an end tag's name was never counted in startElement.
        if (count == null) {
            counts.put(localName, 1);
        }
        // 按"序号+节点名"存储节点的文本值
        nodes.put(counts.get(localName) + localName, buf.toString());
        buf.setLength(0);
        if (!open.isEmpty()) {
            open.remove(open.size() - 1);
        }
    }

    /**
     * 返回存储结果数据的Map
     * 
     * @return
     */
    public Map<String, String> getResult() {
        return nodes;
    }

    /**
     * 获取setter方法的名称
     * 
     * @param attr
     * @return
     */
    private String getSetterMethodName(String attr) {
        if (attr != null) {
            // Only the first letter is uppercased, so "displayname" gives "setDisplayname" and
            // "userName" gives "setUserName".
            String first = attr.substring(0, 1);
            String last = attr.substring(1, attr.length());
            return "set" + first.toUpperCase() + last;
        }
        return null;
    }

    /**
     * 映射XML节点名称和bean字段名称
     * 
     * @param key
     * @param js
     *            eg:displayname:String
     */
    public void put(String key, String js) {
        // js must hold a colon, since toList and toSingle take the setter field from the text
        // before it and the type from the text after it.
        fields.put(key, js);
    }

    /**
     * 将XML的部分内容转换为对象列表
     * 
     * @param tagName
     * @param listener
     * @return
     */
    public <T> List<T> toList(Class<T> inst, String tagName,
            OnGetListListener<T> listener) {
        List<T> list = new ArrayList<T>();
        // A tag that never occurred gives an empty list and no listener calls.
        Integer count = counts.get(tagName);
        if (count != null) {
            for (int i = 1; i <= count; i++) {
                T instance;
                try {
                    // If the class cannot be created, that index is skipped silently and the loop
                    // goes on.
                    instance = inst.newInstance();
                    String[] fkeys = fields.keySet().toArray(
                            new String[] {});
                    for (String key : fkeys) {
                        // With put("name", "title:String") and i = 2, this reads "2name" and calls
                        // setTitle with that text.
                        String value = nodes.get(i + key);
                        String[] dicField = fields.get(key).split(":");
                        String fieldKey = dicField[0];
                        String fieldType = dicField[1];
                        setData(instance, fieldKey, fieldType, value);
                    }

                    if (listener != null) {
                        listener.onGetList(instance, i, count);
                    }
                    list.add(instance);
                } catch (IllegalAccessException e) {
                } catch (InstantiationException e) {
                }
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
        return list;
    }

    /**
     * 将XML单节点的内容转换为POJO对象
     * 
     * @param clazz
     *            Entity的类
     * @return
     */
    public <T> T toSingle(Class<T> clazz) {
        T type = null;
        try {
            type = clazz.newInstance();
            String[] fkeys = fields.keySet().toArray(new String[] {});
            for (String key : fkeys) {
                // Reads only index 1, so only the first occurrence of each mapped element is used;
                // if creation fails, null is returned.
                String value = nodes.get(1 + key);
                String[] dicField = fields.get(key).split(":");
                String fieldKey = dicField[0];
                String fieldType = dicField[1];
                setData(type, fieldKey, fieldType, value);
            }
            return type;
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
        return type;
    }

    /**
     * 清除当前的映射关系
     */
    public void clearField() {
        fields.clear();
    }

    /**
     * 清除缓存数据
     */
    public void flush() {
        // Once flushed, the maps are null and any later parse, put, toList or lookup on this
        // handler reaches a null map.
        nodes = null;
        fields = null;
        counts = null;
    }

    @Override
    public void endDocument() throws SAXException {
        // A later parse works again because startDocument creates a fresh buffer.
        buf = null;
    }

    public String getByKey(int index, final String key) {
        // Index and key are joined as in endElement, so getByKey(1, "name") returns the text of
        // the first name element.
        return nodes.get(index + key);
    }

    public String getAttrValue(int index, final String key,
            final String attribute) {
        return nodes.get(index + key + "." + attribute);
    }
}
