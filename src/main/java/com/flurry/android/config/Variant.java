/*
 * Holds one variant of a namespace's configuration: its namespace, id, version, backing JSON
 * object and a map of config items by key. The copy constructor shares the same JSON object but
 * puts the properties into a new map, so later puts on the copy leave the source's map unchanged.
 * Equality, hashing and ordering rest on namespace and id only; version plays no part.
 */
package com.flurry.android.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class Variant implements Comparable<Variant> {
  /**
   * This is the namespace this variant is for.
   */
  private Namespace document;
  
  /**
   * This is the id of this variant.
   */
  private int id;
  
  /**
   * This is the version assigned to this variant.
   */
  private int version;
  
  /**
   * This is the actual json document that backs this variant.
   */
  private JSONObject json;
  
  Map<String, ConfigItem> mProperties = new HashMap<String, ConfigItem>();
  
  public Variant(Namespace namespace) {
    this.document = namespace;
  }

  public Variant(Variant variant) {
    this.document = variant.document;
    this.id = variant.id;
    this.version = variant.version;
    this.json = variant.json;
    // A shallow copy: the map is new, but its ConfigItem values are the same objects as in the
    // source.
    this.mProperties = new HashMap<String, ConfigItem>(variant.mProperties);
  }

  public Namespace getDocument() {
    return document;
  }

  public void setDocument(Namespace document) {
    this.document = document;
  }
  
  public int getId() {
    return id;
  }


  public void setId(int id) {
    this.id = id;
  }


  public int getVersion() {
    return version;
  }


  public void setVersion(int version) {
    this.version = version;
  }


  public JSONObject getJson() {
    return json;
  }


  public void setJson(JSONObject json) {
    this.json = json;
  }


  public Object put(String key, ConfigItem value) {
    return mProperties.put(key, value);
  }


  public ConfigItem get(String key) {
    return mProperties.get(key);
  }


  /**
   * Returns the live view, so removing an entry through it removes that property from this
   * variant.
   */
  public Set<Map.Entry<String, ConfigItem>> entrySet() {
    return mProperties.entrySet();
  }

  public Set<String> keySet() {
    return mProperties.keySet();
  }

  /**
   * A new map sorted by key, so changes to it do not reach this variant.
   */
  public Map<String, ConfigItem> getSortedProperties() {
    return new TreeMap<String, ConfigItem>(mProperties);
  }
  
  /**
   * Keeps this variant's values and adds only keys it lacks; with old {a:1, b:2} and this {a:3},
   * the result is {a:3, b:2}.
   */
  public void mergePreviousProperties(Variant oldVariant) {
    for (Map.Entry<String, ConfigItem> pair : oldVariant.entrySet()) {
      String key = pair.getKey();
      if (!mProperties.containsKey(key)) {
        mProperties.put(key, pair.getValue());
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    boolean eq = false;
    if (o == this) {
      eq = true;
    } else if (!(o instanceof Variant)) {
      eq = false;
    } else {
      Variant v = (Variant) o;
      // Namespaces are compared by reference, not with equals.
      if (document == v.document && id == v.id) {
        eq = true;
      } else {
        eq = false;
      }
    }
    return eq;
  }


  @Override
  public int compareTo(Variant another) {
    // Within one namespace, variants order by id; across namespaces, the APP variant sorts first,
    // and other namespaces order by their string form, then by id.
    if (document != another.document) {
      if (document == Namespace.APP || another.document == Namespace.APP) {
        return document == Namespace.APP ? -1 : 1;
      }
      int byName = String.valueOf(document).compareTo(String.valueOf(another.document));
      if (byName != 0) {
        return byName;
      }
    }
    // Same namespace with ids 5 and 2 gives 3, so the first sorts after the second.
    return id - another.id;
  }

  @Override
  public int hashCode() {
    return document.hashCode() * 31 + id;
  }

  @Override
  public String toString() {
    // Joins the namespace's string form, the id and the version with colons.
    return document + ":" + id + ":" + version;
  }

}
