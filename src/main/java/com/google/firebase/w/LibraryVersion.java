/*
 * Holds a library name and version as an immutable value made through create. Two values are equal
 * when both fields match, and toString gives name/version, for example "fire-core/20.0.1".
 */
package com.google.firebase.w;

/**
 * A library's name and version; two are equal when both match.
 */
public final class LibraryVersion {
  private final String libraryName;
  private final String version;

  private LibraryVersion(String name, String version) {
    this.libraryName = name;
    this.version = version;
  }

  public static LibraryVersion create(String name, String version) {
    return new LibraryVersion(name, version);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof LibraryVersion)) {
      return false;
    }
    LibraryVersion other = (LibraryVersion) obj;
    return libraryName.equals(other.libraryName) && version.equals(other.version);
  }

  @Override
  public int hashCode() {
    // Folds both field hashes together, so pairs that equals treats as equal also hash alike,
    // which a set of versions relies on.
    return libraryName.hashCode() * 31 + version.hashCode();
  }

  @Override
  public String toString() {
    return libraryName + "/" + version;
  }
}
