package com.zenlebex.karpaye.Example;

/** The {error, msg} reply of getToken when it is JSON rather than the token itself. */
public class ExampleRegister extends ExampleToast {
}
