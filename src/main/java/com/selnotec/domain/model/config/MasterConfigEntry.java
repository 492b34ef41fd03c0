package com.selnotec.domain.model.config;

import com.selnotec.domain.model.DomainModel;

/**
 * A master configuration entry: a supported name with its default value and value type.
 */
public class MasterConfigEntry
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
   * Value type.
   */
  private ValueType valueType;

  /**
   * @return the name.
   */
  public String getName()
  {
    // The supported name that configuration entries refer to.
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
   * @return the value.
   */
  public String getValue()
  {
    // This is the default value, which a ConfigEntry reports as its defaultValue, per both class
    // comments.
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
   * @return the value type.
   */
  public ValueType getValueType()
  {
    return valueType;
  }

  /**
   * @param valueType the value type.
   */
  public void setValueType( ValueType valueType )
  {
    // Only one field holds the type; the value stays a string of any type.
    this.valueType = valueType;
  }
}
