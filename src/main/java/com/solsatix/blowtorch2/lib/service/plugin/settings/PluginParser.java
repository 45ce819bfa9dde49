/*
 * Reads a plugin file: <plugin name="..."> holding <aliases> with <alias pre post enabled
 * localEcho/> elements and a <script> with the plugin's Lua code. Each alias goes to the
 * NewItemCallback as it ends; the name and script are kept for the caller.
 */
package com.solsatix.blowtorch2.lib.service.plugin.settings;

import android.sax.RootElement;

import com.solsatix.blowtorch2.lib.alias.AliasData;
import com.solsatix.blowtorch2.lib.alias.AliasElementListener;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PluginParser {

    /** Takes the items of a plugin file as they are read. */
    public interface NewItemCallback {
        void addAlias(String key, AliasData alias);
    }

    private String name;
    private String script = "";

    public void parse(InputStream in, NewItemCallback callback) throws Exception {
        RootElement root = new RootElement("plugin");
        root.setStartElementListener(attributes -> name = attributes.getValue("", "name"));
        root.getChild("aliases").getChild("alias")
                .setElementListener(new AliasElementListener(callback, new AliasData()));
        root.getChild("script").setEndTextElementListener(body -> script = body);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(root.getContentHandler());
        reader.parse(new InputSource(in));
    }

    /** The name attribute of the plugin element, or null. */
    public String getName() {
        return name;
    }

    public String getScript() {
        return script;
    }
}
