package com.android.itransport.aidl.parcelables;

parcelable ITransportSettings;
