package com.selnotec.domain.convert;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts the constants of an enum to and from fixed integer codes, and their string forms.
 * Subclasses give each constant its code and provide a public static final INSTANCE.
 *
 * @param <T> Java enum class.
 */
public abstract class DomainEnumConverter<T extends Enum<T>>
{
  /**
   * Keyed by constant, so a lookup never depends on a constant's name.
   */
  private final Map<T, Integer> codes;

  private final Map<Integer, T> constants = new HashMap<>();

  /**
   * @param enumClazz the enum class.
   * @param codes     the code of each constant.
   */
  protected DomainEnumConverter( Class<T> enumClazz, Map<T, Integer> codes )
  {
    // Copying into an EnumMap fixes the key type to the given enum class.
    this.codes = new EnumMap<>( enumClazz );
    this.codes.putAll( codes );
    // Codes must be unique. If two constants share one, the reverse map keeps only one of them.
    codes.forEach( ( constant, code ) -> constants.put( code, constant ) );
  }

  /**
   * @param value an integer code.
   * @return the constant with this code.
   * @throws IllegalArgumentException if no constant has this code.
   */
  public T fromInt( int value )
  {
    // A code with no constant gives null here and is turned into an exception below.
    T constant = constants.get( value );
    if ( constant == null )
    {
      throw new IllegalArgumentException( "Unknown code: " + value );
    }
    return constant;
  }

  /**
   * @param value a constant.
   * @return the code of the constant.
   */
  public int toInt( T value )
  {
    // A constant with no code makes the unboxing throw a NullPointerException.
    return codes.get( value );
  }

  /**
   * @param value the string form of a code, or {@code null}.
   * @return the constant with this code, or {@code null} for {@code null}.
   * @throws IllegalArgumentException if the string is no known code.
   */
  public T fromString( String value )
  {
    // " 2 " parses as 2. A non-number throws NumberFormatException, which is an
    // IllegalArgumentException as documented.
    return value == null ? null : fromInt( Integer.parseInt( value.trim() ) );
  }

  /**
   * @param value a constant, or {@code null}.
   * @return the string form of its code, or {@code null} for {@code null}.
   */
  public String toString( T value )
  {
    // A constant with code 3 gives "3".
    return value == null ? null : String.valueOf( toInt( value ) );
  }
}
