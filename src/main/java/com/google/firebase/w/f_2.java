package com.google.firebase.w;

/**
 * A library's name and version; two are equal when both match.
 */
public final class f_2 {
  private final String a;
  private final String b;

  private f_2(String name, String version) {
    this.a = name;
    this.b = version;
  }

  public static f_2 a(String name, String version) {
    return new f_2(name, version);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof f_2)) {
      return false;
    }
    f_2 other = (f_2) obj;
    return a.equals(other.a) && b.equals(other.b);
  }

  @Override
  public int hashCode() {
    return a.hashCode() * 31 + b.hashCode();
  }

  @Override
  public String toString() {
    return a + "/" + b;
  }
}
