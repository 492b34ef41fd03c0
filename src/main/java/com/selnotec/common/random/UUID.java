package com.selnotec.common.random;

/**
 * A random (version 4) UUID.
 */
public final class UUID
{
  /**
   * Wrapped so that callers can only get a random UUID.
   */
  private final java.util.UUID uuid;

  private UUID( java.util.UUID uuid )
  {
    this.uuid = uuid;
  }

  /**
   * @return a new random UUID.
   */
  public static UUID create()
  {
    // randomUUID draws from a cryptographically strong generator.
    return new UUID( java.util.UUID.randomUUID() );
  }

  /**
   * @return the standard 36-character form of the UUID.
   */
  @Override
  public String toString()
  {
    // 32 hex digits and 4 hyphens make 36 characters.
    return uuid.toString();
  }
}
