/*
 * Defines a cross-process command channel over Android Binder that carries seven void calls: three
 * city values, two notification switches, a global init and a reset that takes a string. On the
 * calling side, asInterface hands back either the local object or a Proxy, and the Proxy packs
 * each argument into a Parcel and sends it with a numbered transaction. On the receiving side,
 * Stub.onTransact reads the same values back in the same order and calls the matching abstract
 * method. Both sides must agree on DESCRIPTOR, the transaction numbers and the order of the Parcel
 * fields, or calls fail or decode the wrong data.
 */
package com.pellanex.goweather;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method is declared to throw RemoteException because a call through the Proxy can fail in
 * the binder layer or rethrow an exception raised in the other process.
 */
public interface IWeatherBinder extends IInterface {
	public void setCityName(String s) throws RemoteException;

	public void setCityCode(String s) throws RemoteException;

	public void setCityType(int i) throws RemoteException;

	public void initGlobal() throws RemoteException;

	public void resetDM(String s) throws RemoteException;

	public void stopNotification() throws RemoteException;

	public void setNotificationEnable(boolean b) throws RemoteException;

	public static abstract class Stub extends Binder implements IWeatherBinder {
		/**
		 * This token is written by every Proxy call and checked by every Stub case, and it is also
		 * the key under which the Stub registers itself for same-process lookup.
		 */
		private static final String DESCRIPTOR = "com.pellanex.goweather.IWeatherBinder";
		/**
		 * The codes start at 1 and must stay identical in caller and receiver, since onTransact
		 * dispatches purely on the number, so renumbering would route calls to the wrong method.
		 */
		static final int TRANSACTION_setCityName = 1;
		static final int TRANSACTION_setCityCode = 2;
		static final int TRANSACTION_setCityType = 3;
		static final int TRANSACTION_initGlobal = 4;
		static final int TRANSACTION_resetDM = 5;
		static final int TRANSACTION_stopNotification = 6;
		static final int TRANSACTION_setNotificationEnable = 7;

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it later,
			// which is what lets asInterface skip parceling inside one process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when it lives in this process, and
		 * otherwise a new Proxy that forwards every call through transact.
		 */
		public static IWeatherBinder asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IWeatherBinder) {
				return (IWeatherBinder) iin;
			}
			return new IWeatherBinder.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query so that callers can check which interface this
			// binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setCityName: {
				// Rejects a Parcel whose leading token is not DESCRIPTOR, which keeps a
				// transaction meant for another interface from being decoded as this one.
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.setCityName(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setCityCode: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.setCityCode(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setCityType: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				this.setCityType(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_initGlobal: {
				data.enforceInterface(DESCRIPTOR);
				this.initGlobal();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resetDM: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.resetDM(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopNotification: {
				data.enforceInterface(DESCRIPTOR);
				this.stopNotification();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setNotificationEnable: {
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints, so any non-zero value becomes true; this mirrors the 1
				// or 0 written by the Proxy.
				boolean _arg0 = data.readInt() != 0;
				this.setNotificationEnable(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed above go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IWeatherBinder {
			/**
			 * The remote end that every call is sent to; it is also what asBinder returns.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void setCityName(String name) throws RemoteException {
				// Both Parcels come from the shared pool and are recycled in finally, so they are
				// returned even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					// Flag 0 makes this a blocking two-way call that waits until the receiving
					// method has returned.
					mRemote.transact(Stub.TRANSACTION_setCityName, _data,
							_reply, 0);
					// Rethrows an exception that the receiving side recorded in the reply; after a
					// normal return, it only consumes the no-exception marker.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setCityCode(String code) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(code);
					mRemote.transact(Stub.TRANSACTION_setCityCode, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setCityType(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					mRemote.transact(Stub.TRANSACTION_setCityType, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void initGlobal() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_initGlobal, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void resetDM(String type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					mRemote.transact(Stub.TRANSACTION_resetDM, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void stopNotification() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopNotification, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setNotificationEnable(boolean enable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Encodes the boolean as 1 or 0 for the Stub, which reads it back with
					// readInt.
					_data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setNotificationEnable,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
