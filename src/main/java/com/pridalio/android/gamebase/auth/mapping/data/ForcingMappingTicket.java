package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * ForcingMappingTicket is data structure to display information
 * about the current user and the user to be mapped.
 */
@SuppressWarnings("unused")
public final class ForcingMappingTicket extends ValueObject {

    /**
     * Key for retrieving ForcingMappingTicket from GamebaseException
     */
    public static final String KEY_FORCING_MAPPING_TICKET = "forcingMappingTicket";

    /**
     * The IdP code of the mapping
     */
    public String idPCode;
    /**
     * The user ID of the currently logged in user
     */
    public String userId;
    /**
     * The user ID of the user to be mapped
     */
    public String mappedUserId;
    /**
     * The expiration date of forcingMappingKey
     */
    public long expirationDate;
    /**
     * The forcingMappingKey used in the addMapping API.
     */
    public String forcingMappingKey;

    /**
     * Private so callers cannot build a ticket directly; from() takes one out of a
     * GamebaseException.
     */
    private ForcingMappingTicket() {}

    /**
     * Converts a GamebaseException object to a ForcingMappingTicket object.
     * @param exception The gamebase exception is passed.
     * @return Returns the ForcingMappingTicket object.
     */
    public static ForcingMappingTicket from (GamebaseException exception) {
        // Any failure is swallowed and yields null: a null exception, a missing extra or an extra
        // of another type. Callers must null-check the result.
        ForcingMappingTicket mappingTicket = null;
        try {
            mappingTicket = (ForcingMappingTicket)exception.getExtra(KEY_FORCING_MAPPING_TICKET);
        } catch (Exception e) {
        }
        return mappingTicket;
    }
}
