package android.os;

// Declares the platform class for aidl (no code is generated from this file).
parcelable Bundle;
