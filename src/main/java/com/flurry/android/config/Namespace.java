/*
 * Interns namespace names: each name maps to one Namespace object in a static registry, with APP
 * and KILLSWITCH predefined. Because equals is not overridden, namespaces compare by identity.
 */
package com.flurry.android.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Namespace {
    // Must be initialized before the constants below, whose constructors register into it
    private static final Map<String, Namespace> mAllNamespace = new HashMap<>();
    public static final Namespace APP = new Namespace("APP");
    public static final Namespace KILLSWITCH = new Namespace("KILLSWITCH");
    private String document;

    private Namespace(String name){
        document = name;
        // Registration happens in the constructor, so every instance, the constants included,
        // lands in the map.
        mAllNamespace.put(document, this);
    }

    public static Namespace getNamespace(String name){
        Namespace namespace;
        if(mAllNamespace.containsKey(name)){
            namespace = mAllNamespace.get(name);
        } else{
            namespace = new Namespace(name);
        }
        return namespace;
    }

    public static Collection<Namespace> getAllNamespaces(){
        // Returns the map's live values view, so later registrations appear in it.
        return mAllNamespace.values();
    }

    @Override
    public String toString(){
        return document;
    }
}
