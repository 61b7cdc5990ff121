/*
 * Defines a one-way Binder callback contract between processes. A caller holding a Proxy packs
 * each method's arguments into a Parcel behind the interface token and sends it with FLAG_ONEWAY,
 * so the call returns without waiting and no reply is read. On the receiving side, a Stub subclass
 * gets onTransact, which checks the token, reads the arguments back in the same order and
 * dispatches to the matching abstract method. asInterface returns the local Stub when the binder
 * is in the same process and wraps it in a Proxy otherwise. Both sides must agree on the
 * TRANSACTION_ codes and on the argument order of each call.
 */
package com.android.itransport.aidl.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.itransport.aidl.parcelables.ITransportSettings;

public interface ICodeServiceCallback extends IInterface
{
public abstract void debugMessageCallback(String aMessage) throws RemoteException;

public abstract void responseMessageCallback(String aMessage) throws RemoteException;

public abstract void communicatieMessageCallback(String aMessage) throws RemoteException;

public abstract void errorMessageCallback(String aMessage, boolean finish) throws RemoteException;

public abstract void newSettingsLoadedCallback(ITransportSettings aSettings) throws RemoteException;

public abstract void serviceRunningCallback(boolean isRunning) throws RemoteException;

public abstract void removeProcessBarCallback() throws RemoteException;

/** Local-side IPC implementation stub class. */
public static abstract class Stub extends Binder implements ICodeServiceCallback
{
/**
 * Every Proxy call writes this token first, and every case in onTransact except
 * INTERFACE_TRANSACTION checks it with enforceInterface, which throws SecurityException on a
 * mismatch.
 */
private static final String DESCRIPTOR = "com.android.itransport.aidl.interfaces.ICodeServiceCallback";

/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}

/**
 * Cast an IBinder object into an com.android.itransport.aidl.interfaces.ICodeServiceCallback interface,
 * generating a proxy if needed.
 */
public static ICodeServiceCallback asInterface(IBinder obj)
{
if ((obj==null)) {
return null;
}
// queryLocalInterface returns the object registered by attachInterface in the constructor only
// when the binder lives in this process; otherwise it returns null and calls go through a
// marshalling Proxy.
IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof ICodeServiceCallback))) {
return ((ICodeServiceCallback)iin);
}
return new ICodeServiceCallback.Stub.Proxy(obj);
}

@Override public IBinder asBinder()
{
return this;
}

@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
{
switch (code)
{
// Answers a descriptor query without a token check, since the caller may not know the interface
// yet.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_newSettingsLoadedCallback:
{
data.enforceInterface(DESCRIPTOR);
com.android.itransport.aidl.parcelables.ITransportSettings _arg0;
// A leading int marks presence: 0 means the caller passed null, and any other value means a
// settings object follows and is rebuilt through its CREATOR.
if ((0!=data.readInt())) {
_arg0 = com.android.itransport.aidl.parcelables.ITransportSettings.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
this.newSettingsLoadedCallback(_arg0);
return true;
}
case TRANSACTION_responseMessageCallback:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
this.responseMessageCallback(_arg0);
return true;
}
case TRANSACTION_communicatieMessageCallback:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
this.communicatieMessageCallback(_arg0);
return true;
}
case TRANSACTION_debugMessageCallback:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
this.debugMessageCallback(_arg0);
return true;
}
case TRANSACTION_errorMessageCallback:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
boolean _arg1;
// Booleans travel as ints, and any non-zero value reads as true, matching the 1 or 0 the Proxy
// writes.
_arg1 = (0!=data.readInt());
this.errorMessageCallback(_arg0, _arg1);
return true;
}
case TRANSACTION_serviceRunningCallback:
{
data.enforceInterface(DESCRIPTOR);
boolean _arg0;
_arg0 = (0!=data.readInt());
this.serviceRunningCallback(_arg0);
return true;
}
case TRANSACTION_removeProcessBarCallback:
{
data.enforceInterface(DESCRIPTOR);
this.removeProcessBarCallback();
return true;
}
}
// Codes not handled above fall through to Binder's own handling.
return super.onTransact(code, data, reply, flags);
}


private static class Proxy implements ICodeServiceCallback
{
/**
 * Binder of the receiving side; asBinder returns it so the same remote object can be passed on or
 * compared.
 */
private IBinder mRemote;

Proxy(IBinder remote)
{
mRemote = remote;
}

@Override public IBinder asBinder()
{
return mRemote;
}

public String getInterfaceDescriptor()
{
return DESCRIPTOR;
}

@Override public void newSettingsLoadedCallback(ITransportSettings aSettings) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
// The token must come before the arguments because the Stub calls enforceInterface before it reads
// anything else.
_data.writeInterfaceToken(DESCRIPTOR);
if ((aSettings!=null)) {
_data.writeInt(1);
aSettings.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
// With a null reply and FLAG_ONEWAY, the call does not block on the receiver, and exceptions
// thrown there do not come back; transact can still throw RemoteException, such as
// DeadObjectException when the other process is gone.
mRemote.transact(Stub.TRANSACTION_newSettingsLoadedCallback, _data, null, IBinder.FLAG_ONEWAY);
}
finally {
// Recycling in finally returns the Parcel to the pool even when transact throws.
_data.recycle();
}
}

@Override public void responseMessageCallback(String aMessage) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(aMessage);
mRemote.transact(Stub.TRANSACTION_responseMessageCallback, _data, null, IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}

@Override public void communicatieMessageCallback(String aMessage) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(aMessage);
mRemote.transact(Stub.TRANSACTION_communicatieMessageCallback, _data, null, IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}

@Override public void debugMessageCallback(String aMessage) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(aMessage);
mRemote.transact(Stub.TRANSACTION_debugMessageCallback, _data, null, IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}

@Override public void errorMessageCallback(String aMessage, boolean finish) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(aMessage);
_data.writeInt(((finish)?(1):(0)));
mRemote.transact(Stub.TRANSACTION_errorMessageCallback, _data, null, IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}

@Override public void serviceRunningCallback(boolean isRunning) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(((isRunning)?(1):(0)));
mRemote.transact(Stub.TRANSACTION_serviceRunningCallback, _data, null, IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}

@Override public void removeProcessBarCallback() throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_removeProcessBarCallback, _data, null, IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
}

/**
 * Stub and Proxy both read these constants, so each code is a fixed offset from
 * FIRST_CALL_TRANSACTION, and a peer built with a different order would dispatch calls to the
 * wrong method.
 */
static final int TRANSACTION_newSettingsLoadedCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_responseMessageCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_communicatieMessageCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_debugMessageCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_errorMessageCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_serviceRunningCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_removeProcessBarCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);
}
}
