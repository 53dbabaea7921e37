/*
 * Lets the user choose a first and a second address, either from saved addresses passed in the
 * intent or by typing a new one, then sends them to the web service and opens CheckOutActivity.
 * onCreate builds the country table, sets up two country spinners and two address spinners, and
 * shows or hides the two entry forms as choices change. The spinner and checkbox listeners store
 * positions, texts and country codes in fields, and the Next handler reads them later to build
 * finalAddressDetails. Only when that list holds exactly two entries does storeAddress run. It
 * calls the service on a worker thread and reports back through a main-thread Handler.
 */
package com.valdanix.rkp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.commonsutils.AddressDetail;
import com.valdanix.commonsutils.CountryID;
import com.valdanix.webservices.Webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in fields because the listeners write it at one moment and the Next handler
 * reads it at a later click.
 */
public class ShowAllAddressActivity extends Activity
{
	/**
	 * The two address pickers. Both show the same texts, the saved addresses followed by a final
	 * "New Address" entry, and each controls its own entry form.
	 */
	private Spinner spinner, spinner2;
	/**
	 * Country pickers for the first and second entry forms. Their positions index countryIDs
	 * directly.
	 */
	private Spinner countrySpinner,countrySpinner2;
	/**
	 * Entry fields for the first new address. They are read and trimmed only in the Next handler.
	 */
	private EditText fname_edt,lname_edt,email_edt,address_edt,city_edt,zippostal_edt,phoneno_edt;
	/**
	 * Entry fields for the second new address, read only in the unchecked branch of the Next
	 * handler.
	 */
	private EditText fname_edt2,lname_edt2,email_edt2,address_edt2,city_edt2,zippostal_edt2,phoneno_edt2;
	/**
	 * createaddress_ll and createaddress_ll2 hold the two entry forms, each shown only while its
	 * spinner is on "New Address". spinner_ll is the row holding the second address spinner and is
	 * hidden while the checkbox is ticked.
	 */
	private LinearLayout createaddress_ll,createaddress_ll2,spinner_ll;
	private ImageView backButton;
	private LinearLayout next_ll;
	/**
	 * When ticked, the first address stands for both entries, and the second picker and form are
	 * hidden.
	 */
	private CheckBox usecheckBox;
	private TextView useotheraddress_txt;
	private LinearLayout otheraddress_ll;
	/**
	 * Display texts for both address spinners: one per saved address in intent order, then "New
	 * Address". Index i below the last entry therefore matches arrayListExtra index i.
	 */
	private List<String> list;
	private Webservice webservice;
	/**
	 * Text of the item last chosen in each address spinner. Only the spinner listeners set these.
	 */
	private String spinnerdata,spinnerdata2;
	/**
	 * Positions last chosen in each address spinner. A value equal to arrayListExtra.size() means
	 * "New Address".
	 */
	private int firstaddresspos,secondaddresspos;
	/**
	 * Saved addresses from the intent. onCreate replaces this list with the "alladdress" extra,
	 * and a picked item has its email overwritten in place.
	 */
	private ArrayList<AddressDetail> arrayListExtra = new ArrayList<AddressDetail>();
	/**
	 * Rebuilt on every Next click. It holds the first address and then the second, is sent to the
	 * service, and is passed on to CheckOutActivity.
	 */
	private ArrayList<AddressDetail> finalAddressDetails = new ArrayList<AddressDetail>();
	/**
	 * Country names and codes in a fixed order. addCountryID fills it once, and country spinner
	 * positions index it.
	 */
	private ArrayList<CountryID> countryIDs = new ArrayList<CountryID>();
	/**
	 * Country codes picked in the first and second country spinners. Only their listeners write
	 * them, and the Next validation reads them.
	 */
	private String countryid,countryid2;
	private LayoutInflater mInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showalladdress_activity);

		spinner = (Spinner) findViewById(R.id.spinner);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		countrySpinner2 = (Spinner) findViewById(R.id.country_spinner2);
		createaddress_ll = (LinearLayout)findViewById(R.id.createaddress_ll);
		createaddress_ll2 = (LinearLayout)findViewById(R.id.createaddress_ll2);
		spinner_ll = (LinearLayout)findViewById(R.id.spinner_ll);
		
		fname_edt = (EditText)findViewById(R.id.fname_edt);
		lname_edt = (EditText)findViewById(R.id.lname_edt);
		email_edt = (EditText)findViewById(R.id.emailaddress_edt);
		address_edt = (EditText)findViewById(R.id.address_edt);
		city_edt = (EditText)findViewById(R.id.city_edt);
		zippostal_edt = (EditText)findViewById(R.id.zippostalcode_edt);
		phoneno_edt = (EditText)findViewById(R.id.phonenumber_edt);
		
		fname_edt2 = (EditText)findViewById(R.id.fname_edt2);
		lname_edt2 = (EditText)findViewById(R.id.lname_edt2);
		email_edt2 = (EditText)findViewById(R.id.emailaddress_edt2);
		address_edt2 = (EditText)findViewById(R.id.address_edt2);
		city_edt2 = (EditText)findViewById(R.id.city_edt2);
		zippostal_edt2 = (EditText)findViewById(R.id.zippostalcode_edt2);
		phoneno_edt2 = (EditText)findViewById(R.id.phonenumber_edt2);
		backButton = (ImageView)findViewById(R.id.backButton);
		
		// Must exist before the loop below fills it. Both address adapters are built over this one
		// list.
		list = new ArrayList<String>();
		webservice = new Webservice();
		
		// Must run before the adapters are attached and before setSelection. Both adapters report
		// countryIDs.size(), and position 100 has to exist.
		addCountryID();
		
		countrySpinner.setAdapter(new SpinnerCustomAdapter());
		countrySpinner2.setAdapter(new SpinnerCustomAdapter());
		// Position 100 is India in the order built by addCountryID (Afghanistan is 0), so both
		// forms start on that country. The listener set below receives this selection once the
		// spinner is laid out and stores its code.
		countrySpinner.setSelection(100);
		countrySpinner2.setSelection(100);
		
		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Looks the code up by position alone because the adapter's getItem returns null.
				countryid=countryIDs.get(position).getCountryid();
			}

			// Does nothing, so the last stored code stays in place.
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		countrySpinner2.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Same position lookup for the second form's country.
				countryid2=countryIDs.get(position).getCountryid();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		// SpinnerCustomAdapter.getView uses this to inflate each country row.
		mInflater = (LayoutInflater) ShowAllAddressActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		// Replaces the empty list made at field setup. The loop below needs the caller to have put
		// this extra.
		arrayListExtra = getIntent().getParcelableArrayListExtra("alladdress");
		
		for(int i = 0; i < arrayListExtra.size(); i++)
		{
			// Builds the shown text as address,city,country(zip). For example, address "12 Main
			// St", city "Leeds", country "GB" and zip "LS1" give "12 Main St,Leeds,GB(LS1)".
			String address = arrayListExtra.get(i).getAddress()+","+arrayListExtra.get(i).getCity()+","+arrayListExtra.get(i).getCountry()+"("+arrayListExtra.get(i).getZip_postal()+")";
			list.add(address);
		}
		// Always the last item, at position arrayListExtra.size(). Both spinner listeners, the
		// checkbox listener and the Next handler match on this exact text, ignoring case. Changing
		// the label here means changing every comparison.
		list.add("New Address");
		
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);
		
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner2.setAdapter(dataAdapter2);
		
		// Returns to the previous screen without sending anything.
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Records the chosen first address and shows the first form only for "New Address", so the
		// visible form and the stored position agree when Next is pressed.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				firstaddresspos = position;
				spinnerdata = list.get(position);
				if(list.get(position).equalsIgnoreCase("New Address"))
				{
					createaddress_ll.setVisibility(View.VISIBLE);
				}
				else
				{
					createaddress_ll.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		// Mirror of the first listener for spinner2, driving createaddress_ll2 and the second
		// stored position and text.
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				secondaddresspos = position;
				spinnerdata2 = list.get(position);
				if(list.get(position).equalsIgnoreCase("New Address"))
				{
					createaddress_ll2.setVisibility(View.VISIBLE);
				}
				else
				{
					createaddress_ll2.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		next_ll = (LinearLayout)findViewById(R.id.next_ll);
		useotheraddress_txt = (TextView)findViewById(R.id.usesetotheraddress);
		usecheckBox = (CheckBox)findViewById(R.id.usecheckbox);
		
		// Tapping the label flips the checkbox. This runs the change listener below just as a
		// direct tap would.
		useotheraddress_txt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(usecheckBox.isChecked())
				{
					usecheckBox.setChecked(false);
				}
				else
				{
					usecheckBox.setChecked(true);
				}	
			}
		});
		
		// Shows or hides the second address controls. The second form also depends on spinner2, so
		// unchecking checks that spinner again.
		usecheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					// Hides the row and the form. The checked branch of the Next handler reads
					// only the first address, so their contents are ignored.
					spinner_ll.setVisibility(View.GONE);
					createaddress_ll2.setVisibility(View.GONE);
				}
				else
				{
					// The spinner row is restored, and the second form with it while the second
					// spinner is on "New Address".
					spinner_ll.setVisibility(View.VISIBLE);
					if(list.get(spinner2.getSelectedItemPosition()).equalsIgnoreCase("New Address"))
					{
						createaddress_ll2.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// Builds finalAddressDetails from the current screen and stores it only if every entry
		// resolved. When the box is ticked, the first address is added twice; otherwise the first
		// and then the second are added.
		next_ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fresh list per click stops entries from an earlier failed click from counting
				// toward the size check below.
				finalAddressDetails = new ArrayList<AddressDetail>();
				if(usecheckBox.isChecked())
				{
					// Both tests pick out the "New Address" entry, one by position and one by
					// text. When neither matches, the saved address at that position is used;
					// otherwise the first form is validated.
					if((firstaddresspos != arrayListExtra.size())&&!spinnerdata.equalsIgnoreCase("New Address"))
					{
						// This is the same object held in arrayListExtra, so the email from
						// preferences is written into the saved list as well.
						AddressDetail addressDetail = arrayListExtra.get(firstaddresspos);
						addressDetail.setEmail(SplashActivity.prefs.getString("email", ""));
						
						// The same object goes in twice, standing for both addresses and giving
						// the size of two that the store step needs.
						finalAddressDetails.add(addressDetail);
						finalAddressDetails.add(addressDetail);					
						
					}else
					if(!fname_edt.getText().toString().trim().equalsIgnoreCase(""))
					{
						// Fields are checked in form order. The first empty one gets an error and
						// nothing is added, so in this branch the size stays 0 and no request is
						// sent.
						if(!lname_edt.getText().toString().trim().equalsIgnoreCase(""))
						{
							if(!email_edt.getText().toString().trim().equalsIgnoreCase(""))
							{
								if(!address_edt.getText().toString().trim().equalsIgnoreCase(""))
								{
									if(!city_edt.getText().toString().trim().equalsIgnoreCase(""))
									{
										if(!zippostal_edt.getText().toString().trim().equalsIgnoreCase(""))
										{
											// The country is checked through the code stored by
											// the country spinner listener, since there is no text
											// field for it.
											if(!countryid.equalsIgnoreCase(""))
											{
												if(!phoneno_edt.getText().toString().trim().equalsIgnoreCase(""))
												{
													AddressDetail addressDetail = new AddressDetail();
													addressDetail.setFname(fname_edt.getText().toString().trim());
													addressDetail.setLname(lname_edt.getText().toString().trim());
													addressDetail.setEmail(email_edt.getText().toString().trim());
													addressDetail.setAddress(address_edt.getText().toString().trim());
													addressDetail.setCity(city_edt.getText().toString().trim());
													addressDetail.setZip_postal(zippostal_edt.getText().toString().trim());
													addressDetail.setCountry(countryid);
													addressDetail.setPhone(phoneno_edt.getText().toString().trim());
													
													finalAddressDetails.add(addressDetail);
													finalAddressDetails.add(addressDetail);
												}else
												{
													phoneno_edt.setError(getResources().getString(R.string.phone));
												}
											}else
											{
												// There is no country field to mark, so a toast is
												// shown instead.
												Toast.makeText(ShowAllAddressActivity.this, "Please select country.", Toast.LENGTH_LONG).show();
											}	
										}else
										{
											zippostal_edt.setError(getResources().getString(R.string.zip));
										}
									}else
									{
										city_edt.setError(getResources().getString(R.string.city));
									}
								}else
								{
									address_edt.setError(getResources().getString(R.string.address));
								}
							}else
							{
								email_edt.setError(getResources().getString(R.string.email));
							}
						}else
						{
							lname_edt.setError(getResources().getString(R.string.lname));
						}
					}else
					{
						fname_edt.setError(getResources().getString(R.string.fname));
					}
				}
				else
				{
					// Unchecked: the first address is resolved the same way but added once, and
					// the second address below is then resolved on its own.
					if((firstaddresspos != arrayListExtra.size())&&!spinnerdata.equalsIgnoreCase("New Address"))
					{
						AddressDetail addressDetail = arrayListExtra.get(firstaddresspos);
						addressDetail.setEmail(SplashActivity.prefs.getString("email", ""));
						finalAddressDetails.add(addressDetail);
						
					}else
					if(!fname_edt.getText().toString().trim().equalsIgnoreCase(""))
					{
						// Same ordered field checks as above, adding one entry for the first form.
						if(!lname_edt.getText().toString().trim().equalsIgnoreCase(""))
						{
							if(!email_edt.getText().toString().trim().equalsIgnoreCase(""))
							{
								if(!address_edt.getText().toString().trim().equalsIgnoreCase(""))
								{
									if(!city_edt.getText().toString().trim().equalsIgnoreCase(""))
									{
										if(!zippostal_edt.getText().toString().trim().equalsIgnoreCase(""))
										{
											if(!countryid.equalsIgnoreCase(""))
											{
												if(!phoneno_edt.getText().toString().trim().equalsIgnoreCase(""))
												{
													AddressDetail addressDetail = new AddressDetail();
													addressDetail.setFname(fname_edt.getText().toString().trim());
													addressDetail.setLname(lname_edt.getText().toString().trim());
													addressDetail.setEmail(email_edt.getText().toString().trim());
													addressDetail.setAddress(address_edt.getText().toString().trim());
													addressDetail.setCity(city_edt.getText().toString().trim());
													addressDetail.setZip_postal(zippostal_edt.getText().toString().trim());
													addressDetail.setCountry(countryid);
													addressDetail.setPhone(phoneno_edt.getText().toString().trim());
													
													finalAddressDetails.add(addressDetail);
												}else
												{
													phoneno_edt.setError(getResources().getString(R.string.phone));
												}
											}else
											{
												Toast.makeText(ShowAllAddressActivity.this, "Please select country.", Toast.LENGTH_LONG).show();
											}	
										}else
										{
											zippostal_edt.setError(getResources().getString(R.string.zip));
										}
									}else
									{
										city_edt.setError(getResources().getString(R.string.city));
									}
								}else
								{
									address_edt.setError(getResources().getString(R.string.address));
								}
							}else
							{
								email_edt.setError(getResources().getString(R.string.email));
							}
						}else
						{
							lname_edt.setError(getResources().getString(R.string.lname));
						}
					}else
					{
						fname_edt.setError(getResources().getString(R.string.fname));
					}
					
					
					// Runs even when the first address failed, so errors on both forms can show
					// from one click. A failed first address leaves at most one entry and blocks
					// the store.
					if((secondaddresspos != arrayListExtra.size())&&!spinnerdata2.equalsIgnoreCase("New Address"))
					{
						// Same in-place email overwrite on the saved object as for the first
						// address.
						AddressDetail addressDetail = arrayListExtra.get(secondaddresspos);
						addressDetail.setEmail(SplashActivity.prefs.getString("email", ""));
						finalAddressDetails.add(addressDetail);
						
					}else
					if(!fname_edt2.getText().toString().trim().equalsIgnoreCase(""))
					{
						// Ordered field checks for the second form, with errors shown on the
						// second set of fields.
						if(!lname_edt2.getText().toString().trim().equalsIgnoreCase(""))
						{
							if(!email_edt2.getText().toString().trim().equalsIgnoreCase(""))
							{
								if(!address_edt2.getText().toString().trim().equalsIgnoreCase(""))
								{
									if(!city_edt2.getText().toString().trim().equalsIgnoreCase(""))
									{
										if(!zippostal_edt2.getText().toString().trim().equalsIgnoreCase(""))
										{
											// countryid2 comes from the second country spinner and
											// does not depend on the first form's country.
											if(!countryid2.equalsIgnoreCase(""))
											{
												if(!phoneno_edt2.getText().toString().trim().equalsIgnoreCase(""))
												{
													AddressDetail addressDetail2 = new AddressDetail();
													addressDetail2.setFname(fname_edt2.getText().toString().trim());
													addressDetail2.setLname(lname_edt2.getText().toString().trim());
													addressDetail2.setEmail(email_edt2.getText().toString().trim());
													addressDetail2.setAddress(address_edt2.getText().toString().trim());
													addressDetail2.setCity(city_edt2.getText().toString().trim());
													addressDetail2.setZip_postal(zippostal_edt2.getText().toString().trim());
													addressDetail2.setCountry(countryid2);
													addressDetail2.setPhone(phoneno_edt2.getText().toString().trim());
													
													finalAddressDetails.add(addressDetail2);
												}else
												{
													phoneno_edt2.setError(getResources().getString(R.string.phone));
												}
											}else
											{
												Toast.makeText(ShowAllAddressActivity.this, "Please select country.", Toast.LENGTH_LONG).show();
											}	
										}else
										{
											zippostal_edt2.setError(getResources().getString(R.string.zip));
										}
									}else
									{
										city_edt2.setError(getResources().getString(R.string.city));
									}
								}else
								{
									address_edt2.setError(getResources().getString(R.string.address));
								}
							}else
							{
								email_edt2.setError(getResources().getString(R.string.email));
							}
						}else
						{
							lname_edt2.setError(getResources().getString(R.string.lname));
						}
					}else
					{
						fname_edt2.setError(getResources().getString(R.string.fname));
					}
					
				}
				
				System.out.println("=======size==="+finalAddressDetails.size());
				// Two entries means both addresses resolved, and any failure leaves 0 or 1.
				// Example: unchecked, saved first address, second form missing its city gives size
				// 1, an error on the city field and no request.
				if(finalAddressDetails.size() == 2)
				{
					storeAddress();
				}
				
			}
		});
	}
	
	/**
	 * Sends the customer and then the addresses to the web service off the main thread, and moves
	 * on to CheckOutActivity on success. With no connection it only shows a toast, with no dialog
	 * and no request.
	 */
	private void storeAddress()
	{
		if(webservice.isInternetConnected(ShowAllAddressActivity.this))
		{
			// Dismissed in the handler whatever the result.
			final ProgressDialog dialog =ProgressDialog.show(ShowAllAddressActivity.this, "", "Please wait...");
			
			// Created here on the main thread, so handleMessage runs there and may touch views and
			// start activities. Message 0 means success and 1 means failure.
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if(dialog!=null)
					{
						dialog.dismiss();
					}
					if(msg.what == 0)
					{
						Intent intent = new Intent(ShowAllAddressActivity.this, CheckOutActivity.class);
						// Passes on the flag this screen received, defaulting to false.
						intent.putExtra("isDownloadable", getIntent().getBooleanExtra("isDownloadable", false));
						// Hands over the list as the field holds it when the message arrives.
						intent.putParcelableArrayListExtra("addressdata", finalAddressDetails);
						startActivity(intent);
					}
					else 
					{
						Toast.makeText(ShowAllAddressActivity.this, "Please Try again...", Toast.LENGTH_LONG).show();
					}
				}
			};
			
			// The network calls run on this thread, so the main thread stays free while the dialog
			// is shown.
			new Thread()
			{
				@Override
				public void run()
				{
					// The customer is set before its addresses. If that call fails, the addresses
					// are never sent and failure is posted.
					boolean isCustomerSet = webservice.customerSet(SplashActivity.prefs.getString("user_id", ""), "shoppingCartCustomerSet");
					if(isCustomerSet)
					{
						try
						{
							// Waits three seconds between the two service calls.
							sleep(3000);
							// The list is read from the field when this line runs, after the wait.
							boolean isAddressSet = webservice.CustomerAddressSet(finalAddressDetails, "shoppingCartCustomerAddresses",true);
							if(isAddressSet)
							{
								handler.sendEmptyMessage(0);
							}
							else
							{
								handler.sendEmptyMessage(1);
							}		
						}
						catch (InterruptedException e)
						{
							// On interruption the stack trace is printed and no message is posted.
							e.printStackTrace();
						}
					}
					else
					{
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
		else
		{
			Toast.makeText(ShowAllAddressActivity.this, getResources().getString(R.string.error_internetconnection), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Country row adapter. Each country spinner gets its own instance over the same countryIDs
	 * list, and items are told apart only by position.
	 */
	private class SpinnerCustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return countryIDs.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null, so callers map a position to countryIDs themselves, as the listeners
			// do.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			// Every id is 0, so ids carry no meaning here.
			return 0;
		}
		
		/**
		 * Inflates a new row on every call and sets the country name for that position, without
		 * reusing convertView. BaseAdapter's drop-down view falls back to this method, so the open
		 * list shows the same rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{ 
			View view = null;
			if(null == view)
			    {   
				view = mInflater.inflate(R.layout.spinner_row, null);   
				TextView countryname = (TextView) view.findViewById(R.id.spinner_row_txt);
				countryname.setText(countryIDs.get(position).getCounteryname());
			}
			return view;        
		} 
	    }
	/**
	 * Appends each country as a name and code pair. List order fixes spinner positions, so
	 * inserting or removing an entry shifts what position 100 selects and which code each position
	 * yields. A second call would duplicate every entry.
	 */
	private void addCountryID()
	{
		countryIDs.add(new CountryID("Afghanistan","AF"));
		countryIDs.add(new CountryID("Aland Islands","AX"));
		countryIDs.add(new CountryID("Albania","AL"));
		countryIDs.add(new CountryID("Algeria","DZ"));
		countryIDs.add(new CountryID("American Samoa","AS"));
		countryIDs.add(new CountryID("Andorra","AD"));
		countryIDs.add(new CountryID("Angola","AO"));
		countryIDs.add(new CountryID("Anguilla","AI"));
		countryIDs.add(new CountryID("Antarctica","AQ"));
		countryIDs.add(new CountryID("Antigua and Barbuda","AG"));
		countryIDs.add(new CountryID("Argentina","AR"));
		countryIDs.add(new CountryID("Armenia","AM"));
		countryIDs.add(new CountryID("Aruba","AW"));
		countryIDs.add(new CountryID("Australia","AU"));
		countryIDs.add(new CountryID("Austria","AT"));
		countryIDs.add(new CountryID("Azerbaijan","AZ"));
		countryIDs.add(new CountryID("Bahamas","BS"));
		countryIDs.add(new CountryID("Bahrain","BH"));
		countryIDs.add(new CountryID("Bangladesh","BD"));
		countryIDs.add(new CountryID("Barbados","BB"));
		countryIDs.add(new CountryID("Belarus","BY"));
		countryIDs.add(new CountryID("Belgium","BE"));
		countryIDs.add(new CountryID("Belize","BZ"));
		countryIDs.add(new CountryID("Benin","BJ"));
		countryIDs.add(new CountryID("Bermuda","BM"));
		countryIDs.add(new CountryID("Bhutan","BT"));
		countryIDs.add(new CountryID("Bolivia","BO"));
		countryIDs.add(new CountryID("Bosnia and Herzegovina","BA"));
		countryIDs.add(new CountryID("Botswana","BW"));
		countryIDs.add(new CountryID("Bouvet Island","BV"));
		countryIDs.add(new CountryID("Brazil","BR"));
		countryIDs.add(new CountryID("British Indian Ocean Territory","IO"));
		countryIDs.add(new CountryID("British Virgin Islands","VG"));
		countryIDs.add(new CountryID("Brunei","BN"));
		countryIDs.add(new CountryID("Bulgaria","BG"));
		countryIDs.add(new CountryID("Burkina Faso","BF"));
		countryIDs.add(new CountryID("Burundi","BI"));
		countryIDs.add(new CountryID("Cambodia","KH"));
		countryIDs.add(new CountryID("Cameroon","CM"));
		countryIDs.add(new CountryID("Canada","CA"));
		countryIDs.add(new CountryID("Cape Verde","CV"));
		countryIDs.add(new CountryID("Cayman Islands","KY"));
		countryIDs.add(new CountryID("Central African Republic","CF"));
		countryIDs.add(new CountryID("Chad","TD"));
		countryIDs.add(new CountryID("Chile","CL"));
		countryIDs.add(new CountryID("China","CN"));
		countryIDs.add(new CountryID("Christmas Island","CX"));
		countryIDs.add(new CountryID("Cocos [Keeling] Islands","CC"));
		countryIDs.add(new CountryID("Colombia","CO"));
		countryIDs.add(new CountryID("Comoros","KM"));
		countryIDs.add(new CountryID("Congo - Brazzaville","CG"));
		countryIDs.add(new CountryID("Congo - Kinshasa","CD"));
		countryIDs.add(new CountryID("Cook IslandS","CK"));
		countryIDs.add(new CountryID("Costa Rica","CR"));
		countryIDs.add(new CountryID("Côte d’Ivoire","CI"));
		countryIDs.add(new CountryID("Croatia","HR"));
		countryIDs.add(new CountryID("Cuba","CU"));
		countryIDs.add(new CountryID("Cyprus","CY"));
		countryIDs.add(new CountryID("Czech Republic","CZ"));
		countryIDs.add(new CountryID("Denmark","DK"));
		countryIDs.add(new CountryID("Djibouti","DJ"));
		countryIDs.add(new CountryID("Dominica","DM"));
		countryIDs.add(new CountryID("Dominican Republic","DO"));
		countryIDs.add(new CountryID("Ecuador","EC"));
		countryIDs.add(new CountryID("Egypt","EG"));
		countryIDs.add(new CountryID("El Salvador","SV"));
		countryIDs.add(new CountryID("Equatorial Guinea","GQ"));
		countryIDs.add(new CountryID("Eritrea","ER"));
		countryIDs.add(new CountryID("Estonia","EE"));
		countryIDs.add(new CountryID("Ethiopia","ET"));
		countryIDs.add(new CountryID("Falkland Islands","FK"));
		countryIDs.add(new CountryID("Faroe Islands","FO"));
		countryIDs.add(new CountryID("Fiji","FJ"));
		countryIDs.add(new CountryID("Finland","FI"));
		countryIDs.add(new CountryID("France","FR"));
		countryIDs.add(new CountryID("French Guiana","GF"));
		countryIDs.add(new CountryID("French Polynesia","PF"));
		countryIDs.add(new CountryID("French Southern Territories","TF"));
		countryIDs.add(new CountryID("Gabon","GA"));
		countryIDs.add(new CountryID("Gambia","GM"));
		countryIDs.add(new CountryID("Georgia","GE"));
		countryIDs.add(new CountryID("Germany","DE"));
		countryIDs.add(new CountryID("Ghana","GH"));
		countryIDs.add(new CountryID("Gibraltar","GI"));
		countryIDs.add(new CountryID("Greece","GR"));
		countryIDs.add(new CountryID("Greenland","GL"));
		countryIDs.add(new CountryID("Grenada","GD"));
		countryIDs.add(new CountryID("Guadeloupe","GP"));
		countryIDs.add(new CountryID("Guam","GU"));
		countryIDs.add(new CountryID("Guatemala","GT"));
		countryIDs.add(new CountryID("Guernsey","GG"));
		countryIDs.add(new CountryID("Guinea","GN"));
		countryIDs.add(new CountryID("Guinea-Bissau","GW"));
		countryIDs.add(new CountryID("Guyana","GY"));
		countryIDs.add(new CountryID("Haiti","HT"));
		countryIDs.add(new CountryID("Heard Island and McDonald Islands","HM"));
		countryIDs.add(new CountryID("Honduras","HN"));
		countryIDs.add(new CountryID("Hong Kong SAR China","HK"));
		countryIDs.add(new CountryID("Hungary","HU"));
		countryIDs.add(new CountryID("Iceland","IS"));
		// Index 100 in this list, the default selection for both country spinners.
		countryIDs.add(new CountryID("India","IN"));
		countryIDs.add(new CountryID("Indonesia","ID"));
		countryIDs.add(new CountryID("Iran","IR"));
		countryIDs.add(new CountryID("Iraq","IQ"));
		countryIDs.add(new CountryID("Ireland","IE"));
		countryIDs.add(new CountryID("Isle of Man","IM"));
		countryIDs.add(new CountryID("Israel","IL"));
		countryIDs.add(new CountryID("Italy","IT"));
		countryIDs.add(new CountryID("Jamaica","JM"));
		countryIDs.add(new CountryID("Japan","JP"));
		countryIDs.add(new CountryID("Jersey","JE"));
		countryIDs.add(new CountryID("Jordan","JO"));
		countryIDs.add(new CountryID("Kazakhstan","KZ"));
		countryIDs.add(new CountryID("Kenya","KE"));
		countryIDs.add(new CountryID("Kiribati","KI"));
		countryIDs.add(new CountryID("Kuwait","KW"));
		countryIDs.add(new CountryID("Kyrgyzstan","KG"));
		countryIDs.add(new CountryID("Laos","LA"));
		countryIDs.add(new CountryID("Latvia","LV"));
		countryIDs.add(new CountryID("Lebanon","LB"));
		countryIDs.add(new CountryID("Lesotho","LS"));
		countryIDs.add(new CountryID("Liberia","LR"));
		countryIDs.add(new CountryID("Libya","LY"));
		countryIDs.add(new CountryID("Liechtenstein","LI"));
		countryIDs.add(new CountryID("Lithuania","LT"));
		countryIDs.add(new CountryID("Luxembourg","LU"));
		countryIDs.add(new CountryID("Macau SAR China","MO"));
		countryIDs.add(new CountryID("Macedonia","MK"));
		countryIDs.add(new CountryID("Madagascar","MG"));
		countryIDs.add(new CountryID("Malawi","MW"));
		countryIDs.add(new CountryID("Malaysia","MY"));
		countryIDs.add(new CountryID("Maldives","MV"));
		countryIDs.add(new CountryID("Mali","ML"));
		countryIDs.add(new CountryID("Malta","MT"));
		countryIDs.add(new CountryID("Marshall Islands","MH"));
		countryIDs.add(new CountryID("Martinique","MQ"));
		countryIDs.add(new CountryID("Mauritania","MR"));
		countryIDs.add(new CountryID("Mauritius","MU"));
		countryIDs.add(new CountryID("Mayotte","YT"));
		countryIDs.add(new CountryID("Mexico","MX"));
		countryIDs.add(new CountryID("Micronesia","FM"));
		countryIDs.add(new CountryID("Moldova","MD"));
		countryIDs.add(new CountryID("Monaco","MC"));
		countryIDs.add(new CountryID("Mongolia","MN"));
		countryIDs.add(new CountryID("Montenegro","ME"));
		countryIDs.add(new CountryID("Montserrat","MS"));
		countryIDs.add(new CountryID("Morocco","MA"));
		countryIDs.add(new CountryID("Mozambique","MZ"));
		countryIDs.add(new CountryID("Myanmar [Burma]","MM"));
		countryIDs.add(new CountryID("Namibia","NA"));
		countryIDs.add(new CountryID("Nauru","NR"));
		countryIDs.add(new CountryID("Nepal","NP"));
		countryIDs.add(new CountryID("Netherlands","NL"));
		countryIDs.add(new CountryID("Netherlands Antilles","AN"));
		countryIDs.add(new CountryID("New Caledonia","NC"));
		countryIDs.add(new CountryID("New Zealand","NZ"));
		countryIDs.add(new CountryID("Nicaragua","NI"));
		countryIDs.add(new CountryID("Niger","NE"));
		countryIDs.add(new CountryID("Nigeria","NG"));
		countryIDs.add(new CountryID("Niue","NU"));
		countryIDs.add(new CountryID("Norfolk Island","NF"));
		countryIDs.add(new CountryID("Northern Mariana Islands","MP"));
		countryIDs.add(new CountryID("North Korea","KP"));
		countryIDs.add(new CountryID("Norway","NO"));
		countryIDs.add(new CountryID("Oman","OM"));
		countryIDs.add(new CountryID("Pakistan","PK"));
		countryIDs.add(new CountryID("Palau","PW"));
		countryIDs.add(new CountryID("Palestinian Territories","PS"));
		countryIDs.add(new CountryID("Panama","PA"));
		countryIDs.add(new CountryID("Papua New Guinea","PG"));
		countryIDs.add(new CountryID("Paraguay","PY"));
		countryIDs.add(new CountryID("Peru","PE"));
		countryIDs.add(new CountryID("Philippines","PH"));
		countryIDs.add(new CountryID("Pitcairn Islands","PN"));
		countryIDs.add(new CountryID("Poland","PL"));
		countryIDs.add(new CountryID("Portugal","PT"));
		countryIDs.add(new CountryID("Puerto Rico","PR"));
		countryIDs.add(new CountryID("Qatar","QA"));
		countryIDs.add(new CountryID("Réunion","RE"));
		countryIDs.add(new CountryID("Romania","RO"));
		countryIDs.add(new CountryID("Russia","RU"));
		countryIDs.add(new CountryID("Rwanda","RW"));
		countryIDs.add(new CountryID("Saint Barthélemy","BL"));
		countryIDs.add(new CountryID("Saint Helena","SH"));
		countryIDs.add(new CountryID("Saint Kitts and Nevis","KN"));
		countryIDs.add(new CountryID("Saint Lucia","LC"));
		countryIDs.add(new CountryID("Saint Martin","MF"));
		countryIDs.add(new CountryID("Saint Pierre and Miquelon","PM"));
		countryIDs.add(new CountryID("Saint Vincent and the Grenadines","VC"));
		countryIDs.add(new CountryID("Samoa","WS"));
		countryIDs.add(new CountryID("San Marino","SM"));
		countryIDs.add(new CountryID("São Tomé and Príncipe","ST"));
		countryIDs.add(new CountryID("Saudi Arabia","SA"));
		countryIDs.add(new CountryID("Senegal","SN"));
		countryIDs.add(new CountryID("Serbia","RS"));
		countryIDs.add(new CountryID("Seychelles","SC"));
		countryIDs.add(new CountryID("Sierra Leone","SL"));
		countryIDs.add(new CountryID("Singapore","SG"));
		countryIDs.add(new CountryID("Slovakia","SK"));
		countryIDs.add(new CountryID("Slovenia","SI"));
		countryIDs.add(new CountryID("Solomon Islands","SB"));
		countryIDs.add(new CountryID("Somalia","SO"));
		countryIDs.add(new CountryID("South Africa","ZA"));
		countryIDs.add(new CountryID("South Georgia and the South Sandwich Islands","GS"));
		countryIDs.add(new CountryID("South Korea","KR"));
		countryIDs.add(new CountryID("Spain","ES"));
		countryIDs.add(new CountryID("Sri Lanka","LK"));
		countryIDs.add(new CountryID("Sudan","SD"));
		countryIDs.add(new CountryID("Suriname","SR"));
		countryIDs.add(new CountryID("Svalbard and Jan Mayen","SJ"));
		countryIDs.add(new CountryID("Swaziland","SZ"));
		countryIDs.add(new CountryID("Sweden","SE"));
		countryIDs.add(new CountryID("Switzerland","CH"));
		countryIDs.add(new CountryID("Syria","SY"));
		countryIDs.add(new CountryID("Taiwan","TW"));
		countryIDs.add(new CountryID("Tajikistan","TJ"));
		countryIDs.add(new CountryID("Tanzania","TZ"));
		countryIDs.add(new CountryID("Thailand","TH"));
		countryIDs.add(new CountryID("Timor-Leste","TL"));
		countryIDs.add(new CountryID("Togo","TG"));
		countryIDs.add(new CountryID("Tokelau","TK"));
		countryIDs.add(new CountryID("Tonga","TO"));
		countryIDs.add(new CountryID("Trinidad and Tobago","TT"));
		countryIDs.add(new CountryID("Tunisia","TN"));
		countryIDs.add(new CountryID("Turkey","TR"));
		countryIDs.add(new CountryID("Turkmenistan","TM"));
		countryIDs.add(new CountryID("Turks and Caicos Islands","TC"));
		countryIDs.add(new CountryID("Tuvalu","TV"));
		countryIDs.add(new CountryID("Uganda","UG"));
		countryIDs.add(new CountryID("Ukraine","UA"));
		countryIDs.add(new CountryID("United Arab Emirates","AE"));
		countryIDs.add(new CountryID("United Kingdom","GB"));
		countryIDs.add(new CountryID("United States","US"));
		countryIDs.add(new CountryID("Uruguay","UY"));
		countryIDs.add(new CountryID("U.S. Minor Outlying Islands","UM"));
		countryIDs.add(new CountryID("U.S. Virgin Islands","VI"));
		countryIDs.add(new CountryID("Uzbekistan","UZ"));
		countryIDs.add(new CountryID("Vanuatu","VU"));
		countryIDs.add(new CountryID("Vatican City","VA"));
		countryIDs.add(new CountryID("Venezuela","VE"));
		countryIDs.add(new CountryID("Vietnam","VN"));
		countryIDs.add(new CountryID("Wallis and Futuna","WF"));
		countryIDs.add(new CountryID("Western Sahara","EH"));
		countryIDs.add(new CountryID("Yemen","YE"));
		countryIDs.add(new CountryID("Zambia","ZM"));
		// Last entry. Countries appended after it leave every existing position, including the
		// default, unchanged.
		countryIDs.add(new CountryID("Zimbabwe","ZW"));
	}
}
