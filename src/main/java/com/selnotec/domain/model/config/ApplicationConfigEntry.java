package com.selnotec.domain.model.config;

/**
 * An application configuration entry.
 */
public class ApplicationConfigEntry
    extends ConfigEntry
{
}
