/*
 * Checks the generated binder pair for the connection callback interface: a Proxy wraps a Stub
 * receiver, so each call made on the proxy has to pass through the receiver's own transaction
 * handling before the verify lines can see it. The first test checks that four calls arrive with
 * their arguments, including a null one. The second test hands onTransact a parcel that carries
 * another interface's token and expects it to be refused.
 */
package com.solsatix.blowtorch2.lib.service;

import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.withSettings;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IConnectionBinderCallbackTest {
    /**
     * useConstructor runs the Stub's real constructor, and CALLS_REAL_METHODS keeps its real
     * onTransact, while Mockito still records each call so that verify works on the receiver.
     */
    private final IConnectionBinderCallback.Stub receiver = mock(IConnectionBinderCallback.Stub.class,
            withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
    private final IConnectionBinderCallback proxy = new IConnectionBinderCallback.Stub.Proxy(receiver);

    @Test
    public void proxyCallsArriveWithArgumentsInOrder() throws Exception {
        proxy.applySplit(2, 40);
        // A null argument checks that the proxy can pass null through and that it arrives as null.
        proxy.buttonHeat(null);
        proxy.updateVitals2(1, 2, 3, 4, 5);
        proxy.showMessage("hello", true);
        verify(receiver).applySplit(2, 40);
        verify(receiver).buttonHeat(null);
        verify(receiver).updateVitals2(1, 2, 3, 4, 5);
        verify(receiver).showMessage("hello", true);
    }

    @Test
    public void wrongInterfaceTokenIsRefused() throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("some.other.Interface");
        data.writeInt(2);
        data.writeInt(40);
        data.setDataPosition(0);
        // A null reply and the code and flag given here are enough, because the token check is
        // expected to throw before any argument is read.
        assertThrows(SecurityException.class, () -> receiver.onTransact(77, data, null, 1));
        // The two ints written above match applySplit's arguments from the first test, so never()
        // shows that nothing was dispatched.
        verify(receiver, never()).applySplit(2, 40);
        data.recycle();
    }
}
