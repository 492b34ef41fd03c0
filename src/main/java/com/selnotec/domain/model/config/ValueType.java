package com.selnotec.domain.model.config;

/**
 * Type of a configuration value.
 */
public enum ValueType
{
  /**
   * Each constant needs a code in ValueTypeConverter, or toInt fails.
   */
  STRING,
  INTEGER,
  BOOLEAN
}
