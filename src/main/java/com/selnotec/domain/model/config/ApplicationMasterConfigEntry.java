package com.selnotec.domain.model.config;

/**
 * A master application configuration entry.
 */
public class ApplicationMasterConfigEntry
    extends MasterConfigEntry
{
}
