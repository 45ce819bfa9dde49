/*
 * Reads a plugin file: <plugin name="..."> holding <aliases> with <alias pre post enabled
 * localEcho/> elements, <triggers> with <trigger name enabled/> elements and a <script> with the
 * plugin's Lua code. Each alias and trigger goes to the NewItemCallback as it is read; the name
 * and script are kept for the caller.
 */
package com.solsatix.blowtorch2.lib.service.plugin.settings;

import android.sax.RootElement;

import com.solsatix.blowtorch2.lib.alias.AliasData;
import com.solsatix.blowtorch2.lib.alias.AliasElementListener;
import com.solsatix.blowtorch2.lib.trigger.TriggerData;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PluginParser {

    /** Takes the items of a plugin file as they are read. */
    public interface NewItemCallback {
        void addAlias(String key, AliasData alias);

        void addTrigger(String key, TriggerData trigger);
    }

    private String name;
    private String script = "";

    public void parse(InputStream in, NewItemCallback callback) throws Exception {
        RootElement root = new RootElement("plugin");
        root.setStartElementListener(attributes -> name = attributes.getValue("", "name"));
        root.getChild("aliases").getChild("alias")
                .setElementListener(new AliasElementListener(callback, new AliasData()));
        root.getChild("triggers").getChild("trigger").setStartElementListener(attributes -> {
            // As for aliases, a missing enabled attribute means enabled.
            TriggerData trigger = new TriggerData();
            trigger.setEnabled(attributes.getValue("", "enabled") == null || attributes.getValue("", "enabled").equals("true"));
            callback.addTrigger(attributes.getValue("", "name"), trigger);
        });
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
