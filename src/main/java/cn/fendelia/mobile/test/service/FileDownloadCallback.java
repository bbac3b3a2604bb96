/*
 * Delivers download-progress maps between processes over Binder IPC. Proxy writes the interface
 * token and the map into a Parcel and transacts; Stub.onTransact checks the token, reads the map
 * back and calls the subclass's updateProgress. asInterface picks the local object or a Proxy.
 */
package cn.fendelia.mobile.test.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * 回调接口用来发送进度
 */
public interface FileDownloadCallback extends IInterface{
	public static abstract class Stub extends Binder implements FileDownloadCallback
	{
		private static final String DESCRIPTOR = "cn.fendelia.mobile.test.service.FileDownloadCallback";
		/**
		 * The proxy and the stub must use the same code, or the call falls through to the default
		 * handling.
		 */
		static final int TRANSACTION_updateProgress = IBinder.FIRST_CALL_TRANSACTION;
		
		private static class Proxy implements FileDownloadCallback{
			
			private IBinder mRemote;
			
			Proxy(IBinder remote)
			{
				this.mRemote = remote;
			}
			public IBinder asBinder() {
				return this.mRemote;
			}
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			public void updateProgress(Map progresses) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					// The token must come first, because enforceInterface on the receiving side
					// rejects parcels without it.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeMap(progresses);
					mRemote.transact(Stub.TRANSACTION_updateProgress, _data, _reply, 0);
					// Rethrows an exception that the remote updateProgress reported, instead of
					// failing silently.
					_reply.readException();
				}finally{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		public Stub(){
			// Registering the descriptor lets queryLocalInterface return this object directly
			// within the same process.
			attachInterface(this,DESCRIPTOR);
		}
		
		/**
		 * 把IBinder类型的对象转换成接口
		 * @param obj 本地或远程的Binder对象
		 * @return obj为null则返回null;本地实现了该接口则返回本地对象,否则返回proxy代理对象
		 */
		public static FileDownloadCallback asInterface(IBinder obj)
		{
			if(obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof FileDownloadCallback)
			{
				return (FileDownloadCallback)iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_updateProgress:
				{
					data.enforceInterface(DESCRIPTOR);
					// The class loader is needed to unmarshal custom value types stored in the
					// map.
					ClassLoader cl = this.getClass().getClassLoader();
					Map progresses = data.readHashMap(cl);
					this.updateProgress(progresses);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
	}
	public abstract void updateProgress(Map progresses) throws RemoteException;
}
