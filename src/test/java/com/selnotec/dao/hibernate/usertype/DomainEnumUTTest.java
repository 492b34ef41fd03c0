/*
 * Checks that the enum user type refuses, with HibernateException, each bad pair of enum and
 * converter class names passed as parameters.
 */
package com.selnotec.dao.hibernate.usertype;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.domain.convert.DomainEnumConverter;
import com.selnotec.domain.model.security.Permission;

import java.util.Map;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.junit.jupiter.api.Test;

class DomainEnumUTTest
{
  /** A converter that lacks the INSTANCE field. */
  static class NoInstanceConverter
      extends DomainEnumConverter<Permission>
  {
    /**
     * Built with no mappings; only its lack of an INSTANCE field matters here.
     */
    NoInstanceConverter()
    {
      super( Permission.class, Map.of() );
    }
  }

  @Test
  void refusesABadEnumOrConverter()
  {
    // No enum name, a class that is not an enum, a converter that is not a converter, and a
    // converter without INSTANCE.
    refuses( null, "com.selnotec.domain.convert.enums.PermissionConverter" );
    refuses( "java.lang.String", "com.selnotec.domain.convert.enums.PermissionConverter" );
    refuses( Permission.class.getName(), "java.lang.String" );
    refuses( Permission.class.getName(), NoInstanceConverter.class.getName() );
  }

  private static void refuses( String enumName, String converterName )
  {
    Properties parameters = new Properties();
    // With a null enum name the property is left out entirely.
    if ( enumName != null )
    {
      parameters.setProperty( "enum", enumName );
    }
    parameters.setProperty( "converter", converterName );
    assertThrows( HibernateException.class, () -> new DomainEnumUT<>().setParameterValues( parameters ) );
  }
}
