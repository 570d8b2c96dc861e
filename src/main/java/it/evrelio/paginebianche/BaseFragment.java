package it.evrelio.paginebianche;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
	public BaseFragment() {
		super();
		this.setArguments(new Bundle());
	}

	/**
	 * <p>
	 * Aggiunge agli argomenti del Fragment le chiavi-valori del
	 * {@link Bundle} passato.
	 * </p>
	 * 
	 * N.B.: Le chiavi con lo stesso nome eventualmente gia' presenti vengono
	 * sovrascritte.
	 * 
	 * @param valuesFromBundle i valori da aggiungere
	 */
	public void mergeArguments(Bundle valuesFromBundle) {
		Bundle bundle = this.getArguments();
		if (bundle != null && valuesFromBundle != null) {
			bundle.putAll(valuesFromBundle);
		}
	}

}
