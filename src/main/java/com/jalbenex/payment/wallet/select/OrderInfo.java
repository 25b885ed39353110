package com.jalbenex.payment.wallet.select;

/**
 * Every accessor is private, so code outside this class can neither read nor set the code, message
 * or reference. All three stay null unless set from inside.
 */
public final class OrderInfo {

    /** The code. */
    private String code;
    
    /** text message. */
    private String message;
    
    /** The reference. */
    private String reference;
    /**
     * Gets the code.
     * 
     * @return the code
     */
    private String getCode() {
        return code;
    }

    /**
     * Gets the message.
     * 
     * @return the message
     */
    private String getMessage() {
        return message;
    }

    /**
     * Gets the reference.
     * 
     * @return the reference
     */
    private String getReference() {
        return reference;
    }

    /**
     * Sets the code.
     * 
     * @param code the code to set
     */
    private void setCode(String code) {
        this.code = code;
    }
    
    /**
     * Sets the message.
     * 
     * @param message the message to set
     */
    private void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the reference.
     * 
     * @param reference the reference to set
     */
    private void setReference(String reference) {
        this.reference = reference;
    }
}
