/*
 * SAX listener that fills one shared AliasData from each alias element and hands the finished
 * alias to the parser callback. start copies pre, post, enabled and localEcho from the attributes
 * and empties the set-variables list; end strips a leading ^ and a trailing $ from pre to form the
 * key and passes a copy, so the shared holder can be refilled for the next element.
 */
package com.solsatix.blowtorch2.lib.alias;

import android.sax.ElementListener;

import com.solsatix.blowtorch2.lib.service.plugin.settings.PluginParser;

import org.xml.sax.Attributes;

/**
 * Listens to alias entries
 */
public class AliasElementListener implements ElementListener {

    /**
     * Parser callback for adding new aliases
     */
    PluginParser.NewItemCallback callback;

    /**
     * Alias to be added
     */
    AliasData current_alias;

    /**
     * Constructor
     * @param callback Alias callback reference
     * @param data Alias holder
     */
    public AliasElementListener(PluginParser.NewItemCallback callback, AliasData data) {
        this.callback = callback;
        current_alias = data;
    }

    /**
     * end method, hands a copy of the alias to the callback, keyed by its pattern without ^ and $
     */
    @Override
    public void end() {
        String pre = current_alias.getPre();
        if(current_alias.getPre().startsWith("^"))
            pre = pre.substring(1, pre.length());
        if(current_alias.getPre().endsWith("$"))
            pre = pre.substring(0, pre.length() - 1);
        callback.addAlias(pre,current_alias.copy());
    }

    /**
     * start method, set up new alias element using attributes as parsed
     * @param attributes parsed alias attributes
     */
    @Override
    public void start(Attributes attributes) {
        current_alias.setPre(attributes.getValue("", "pre"));
        current_alias.setPost(attributes.getValue("", "post"));
        // A missing enabled attribute means enabled; any present value other than exactly "true"
        // means disabled, so "TRUE" disables.
        current_alias.setEnabled(attributes.getValue("", "enabled") == null || attributes.getValue("", "enabled").equals("true"));
        current_alias.setLocalEcho(AliasLocalEcho.fromAttribute(attributes.getValue("", "localEcho")));
        current_alias.getSetVariables().clear();
    }
}
