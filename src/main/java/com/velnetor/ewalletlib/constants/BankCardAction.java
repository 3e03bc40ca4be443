package com.velnetor.ewalletlib.constants;

/**
 * The bank account row's action that the password dialog guards.
 */
public enum BankCardAction {
    cardDetails, addCard, unbindCard
}
