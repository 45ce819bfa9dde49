/*
 * One alias: the pattern it matches (pre), what it sends instead (post), whether it is on, its
 * local echo and the variables it sets.
 */
package com.solsatix.blowtorch2.lib.alias;

import java.util.ArrayList;
import java.util.List;

/**
 * One alias as Connection reads it: enabledAliases keeps only the enabled ones, and expandAliases
 * matches pre, puts post in, and applies localEcho.
 */
public class AliasData {

    private String pre;
    private String post;
    /**
     * New aliases start on, so Connection's enabledAliases includes them until they are switched
     * off.
     */
    private boolean enabled = true;
    /**
     * INHERIT leaves the echo to the mode of the line the alias rewrites.
     */
    private AliasLocalEcho localEcho = AliasLocalEcho.INHERIT;
    /**
     * Final, so the list object stays the same for the alias's life; callers change its contents
     * through getSetVariables.
     */
    private final List<String> setVariables = new ArrayList<String>();

    public String getPre() {
        return pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AliasLocalEcho getLocalEcho() {
        return localEcho;
    }

    public void setLocalEcho(AliasLocalEcho localEcho) {
        this.localEcho = localEcho;
    }

    public List<String> getSetVariables() {
        return setVariables;
    }

    /**
     * The copy gets a new variable list holding the same strings, so adding to or clearing it
     * leaves this alias's list alone.
     */
    public AliasData copy() {
        AliasData copy = new AliasData();
        copy.pre = pre;
        copy.post = post;
        copy.enabled = enabled;
        copy.localEcho = localEcho;
        copy.setVariables.addAll(setVariables);
        return copy;
    }
}
