// Stand-in for the in-app billing library's purchase details (never filled: nothing is bought).
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
