package com.velnetor.ewalletlib.constants;

/**
 * What a checked payment password goes on to: add an account, show one, or withdraw.
 */
public enum AccountAction {
    AddAccount, AccountDetails, withdraw
}
