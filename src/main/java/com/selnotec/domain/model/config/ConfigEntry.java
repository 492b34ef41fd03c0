package com.selnotec.domain.model.config;

import com.selnotec.domain.model.DomainModel;

/**
 * A configuration entry: a named value, with the default value and value type of its master entry.
 */
public class ConfigEntry
    extends DomainModel
{
  /**
   * Name.
   */
  private String name;

  /**
   * Value.
   */
  private String value;

  /**
   * Default value.
   */
  private String defaultValue;

  /**
   * Value type.
   */
  private ValueType valueType;

  /**
   * @return the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param name the name.
   */
  public void setName( String name )
  {
    this.name = name;
  }

  /**
   * @param name the name.
   * @return this instance.
   */
  public ConfigEntry withName( String name )
  {
    // Same as setName, but returns this for chaining, e.g. new
    // ConfigEntry().withName("a").withValue("b").
    this.name = name;
    return this;
  }

  /**
   * @return the value.
   */
  public String getValue()
  {
    // May be null when no value has been set; the default value is kept apart.
    return value;
  }

  /**
   * @param value the value.
   */
  public void setValue( String value )
  {
    this.value = value;
  }

  /**
   * @param value the value.
   * @return this instance.
   */
  public ConfigEntry withValue( String value )
  {
    this.value = value;
    return this;
  }

  /**
   * @return the default value.
   */
  public String getDefaultValue()
  {
    return defaultValue;
  }

  /**
   * @param defaultValue the default value.
   * @return this instance.
   */
  public ConfigEntry withDefaultValue( String defaultValue )
  {
    // Default value and value type have only these chaining setters, no plain setters.
    this.defaultValue = defaultValue;
    return this;
  }

  /**
   * @return the value type.
   */
  public ValueType getValueType()
  {
    return valueType;
  }

  /**
   * @param valueType the value type.
   * @return this instance.
   */
  public ConfigEntry withValueType( ValueType valueType )
  {
    // Taken from the master entry, per the class comment; no check here that it fits the value.
    this.valueType = valueType;
    return this;
  }
}
