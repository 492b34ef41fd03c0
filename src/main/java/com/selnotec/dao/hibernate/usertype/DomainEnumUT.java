/*
 * Maps an enum property to one nullable INTEGER column for Hibernate. setParameterValues must run
 * first: it loads the enum class and a converter singleton named by the mapping's 'enum' and
 * 'converter' parameters. Every database read and write, and every string conversion, then goes
 * through that converter. Enum constants are immutable singletons, so the copy, cache and merge
 * methods return the same instance.
 */
package com.selnotec.dao.hibernate.usertype;

import com.selnotec.domain.convert.DomainEnumConverter;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.EnhancedUserType;
import org.hibernate.usertype.ParameterizedType;

/**
 * This EnhancedUserType maps a Java enum into a single INTEGER column. The conversion between enum constants
 * and their integer / string representations is performed by a {@link DomainEnumConverter} whose class is
 * given by the 'converter' parameter and which must provide a public static final INSTANCE field.
 *
 * @param <T> Java enum class.
 */
@SuppressWarnings({"unchecked"})
public class DomainEnumUT<T extends Enum<T>>
  implements EnhancedUserType, ParameterizedType
{
  /**
   * The java.sql.Types constants matching this EnhancedUserType
   */
  private static final int[] SQL_TYPES =
      new int[]
          {
              Types.INTEGER
          };

  /**
   * The java enum class
   */
  private Class<T> enumClazz;

  // Set from the converter class's INSTANCE field in setParameterValues. It stays null until then,
  // so a conversion call before configuration throws a NullPointerException.
  private DomainEnumConverter<T> enumConverter;

  public T assemble( Serializable cached, Object owner )
      throws HibernateException
  {
    return (T) cached;
  }

  // No copy is made because isMutable reports false and the value is an enum constant shared by
  // all holders.
  public T deepCopy( Object value )
  {
    return (T) value;
  }

  public T disassemble( Object value )
      throws HibernateException
  {
    return (T) value;
  }

  public boolean equals( Object x, Object y )
  {
    // The == test also makes two nulls equal. The instanceof checks make a null paired with a
    // constant unequal without calling equals on null.
    return x == y
        || x instanceof Enum && y instanceof Enum && x.equals( y );
  }

  public T fromXMLString( String xmlValue )
  {
    return enumConverter.fromString( xmlValue );
  }

  public int hashCode( Object x )
      throws HibernateException
  {
    return x.hashCode();
  }

  public boolean isMutable()
  {
    return false;
  }

  public Object nullSafeGet( ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner )
      throws HibernateException, SQLException
  {
    // getInt returns 0 for SQL NULL, so wasNull must be checked after the read to tell a stored 0
    // from a missing value. For example, a NULL column yields null, never fromInt(0).
    int value = rs.getInt( names[0] );

    return rs.wasNull() ? null : enumConverter.fromInt( value );
  }

  public void nullSafeSet( PreparedStatement st, Object value, int index, SharedSessionContractImplementor session )
      throws HibernateException, SQLException
  {
    if ( null == value )
    {
      // A null property is written as SQL NULL typed INTEGER, which the read side turns back into
      // null.
      st.setNull( index, SQL_TYPES[0] );
    }
    else
    {
      st.setInt( index, enumConverter.toInt( (T) value ) );
    }
  }

  public String objectToSQLString( Object value )
  {
    return Integer.toString( enumConverter.toInt( (T) value ) );
  }

  public T replace( Object original, Object target, Object owner )
      throws HibernateException
  {
    return (T) original;
  }

  public Class<T> returnedClass()
  {
    return enumClazz;
  }

  @SuppressWarnings({"unchecked"})
  public void setParameterValues( Properties parameters )
  {
    String enumClazzName = parameters.getProperty( "enum" );

    if ( enumClazzName == null )
    {
      throw new HibernateException( "Missing 'enum' parameter value." );
    }

    // Whitespace around the class name in the mapping parameter is removed before the class
    // lookup.
    enumClazzName = enumClazzName.trim();

    try
    {
      enumClazz = (Class<T>) Class.forName( enumClazzName );
    }
    catch ( ClassNotFoundException e )
    {
      throw new HibernateException( "Class " + enumClazzName + " not found.", e );
    }

    // Class.forName accepts any class, so this check rejects a non-enum class at configuration
    // time instead of at first use.
    if ( !enumClazz.isEnum() )
    {
      throw new HibernateException( "Class " + enumClazz.getName() + " is not an enum class." );
    }

    String enumConverterName = parameters.getProperty( "converter" );

    if ( enumConverterName == null )
    {
      throw new HibernateException( "Missing 'converter' parameter value." );
    }

    enumConverterName = enumConverterName.trim();

    Class<DomainEnumConverter<T>> enumConverterClazz;
    try
    {
      enumConverterClazz = (Class<DomainEnumConverter<T>>) Class.forName( enumConverterName );
    }
    catch ( ClassNotFoundException e )
    {
      throw new HibernateException( "Class " + enumConverterName + " not found.", e );
    }


    // The cast above is unchecked, so this is the check that actually confirms the class is a
    // converter.
    if ( !DomainEnumConverter.class.isAssignableFrom( enumConverterClazz ) )
    {
      throw new HibernateException( "Class " + enumConverterClazz.getName() + " is not subclass of " + DomainEnumConverter.class.getName() );
    }

    try
    {
      // getDeclaredField looks only at the class itself, so an INSTANCE field inherited from a
      // superclass is not found and ends in the NoSuchFieldException error below.
      Field field = enumConverterClazz.getDeclaredField( "INSTANCE" );

      int modifiers = field.getModifiers();

      if ( !( Modifier.isPublic( modifiers ) && Modifier.isStatic( modifiers ) && Modifier.isFinal( modifiers ) ) )
      {
        throw new HibernateException( "Class " + enumConverterClazz + " does not provide public static final INSTANCE field." );
      }

      // The null receiver works here only because the field was checked to be static.
      Object enumConverterInstance = field.get( null );

      // This checks the runtime class of the value, so an INSTANCE field holding some other type
      // is rejected.
      if ( !DomainEnumConverter.class.isAssignableFrom( enumConverterInstance.getClass() ) )
      {
        throw new HibernateException( "Value of INSTANCE field in " + enumConverterClazz + " is not subclass of " + DomainEnumConverter.class.getName() );
      }

      enumConverter = (DomainEnumConverter<T>) enumConverterInstance;
    }
    catch ( NoSuchFieldException e )
    {
      throw new HibernateException( "Class " + enumConverterClazz + " does not provide public static final INSTANCE field.", e );
    }
    catch ( IllegalAccessException e )
    {
      throw new HibernateException( "Cannot access value of INSTANCE field in class " + enumConverterClazz, e );
    }
  }

  public int[] sqlTypes()
  {
    return SQL_TYPES;
  }

  public String toXMLString( Object value )
  {
    return enumConverter.toString( (T) value );
  }
}
