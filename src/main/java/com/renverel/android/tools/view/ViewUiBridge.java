package com.renverel.android.tools.view;

import com.ea.games.simsfreeplay.GameActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * A view bridge (C++ <-> Java) that forwards calls to an inner platform view.
 * </p>
 */
abstract public class ViewUiBridge<TView extends IView> implements IView {

	static private final AtomicInteger iRenderLockCount = new AtomicInteger();
	public final GameActivity activity;
	/**
	 * Set by the runnable the constructor passes to _run. Every forwarding method dereferences it.
	 */
	public TView view;

	public ViewUiBridge(final GameActivity activity) {
		this.activity = activity;
		_run(new Runnable() {
			@Override
			public void run() {
				view = createInnerView();
			}
		});
	}

	@Override
	public void add() {
		_run(new Runnable() {
			@Override
			public void run() {
				view.add();
			}
		});
	}

	/**
	 * If _run executes immediately, this runs inside the base constructor, before subclass fields
	 * are initialized. Rely only on activity here.
	 */
	public abstract TView createInnerView();

	@Override
	public int getHeight() {
		// Size is not available through the bridge. Use getBounds.
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the events interface handed to the inner platform view
	 */
	public IViewEvents getEventsBridge() {
		// The base returns null, so inner views of a plain bridge get no events.
		return null;
	}

	@Override
	public int getWidth() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove() {
		_run(new Runnable() {
			@Override
			public void run() {
				view.remove();
			}
		});
	}

	/** Delivers an event of the view to this bridge, on the view's thread. */
	public final void _callBack(Runnable runnable) {
		runnable.run();
	}

	/**
	 * Runs a call to the view on the UI thread: at once when already there, else waiting until
	 * the UI thread has run it.
	 */
	public final void _run(final Runnable runnable) {
		final CountDownLatch done = new CountDownLatch(1);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}	

}
