{
 "about": "Stand-in for the more-apps feed at AdManager.jsonDataUrl, which can't be had here; serve it with: python3 -m http.server 8000 --bind 127.0.0.1 --directory stubs",
 "data": [
  {
   "app_name": "Notes",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.notes",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/notes.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  },
  {
   "app_name": "Weather",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.weather",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/weather.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  },
  {
   "app_name": "Calculator",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.calculator",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/calculator.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  },
  {
   "app_name": "Music Player",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.music",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/music.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  },
  {
   "app_name": "Flashlight",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.flashlight",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/flashlight.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  },
  {
   "app_name": "QR Scanner",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.qrscanner",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/qrscanner.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  },
  {
   "app_name": "Photo Editor",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.photoeditor",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/photoeditor.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  },
  {
   "app_name": "Alarm Clock",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.alarm",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/alarm.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  },
  {
   "app_name": "Compass",
   "app_link": "https://play.google.com/store/apps/details?id=com.example.compass",
   "app_icon": "http://127.0.0.1:8000/json_data/icons/compass.png",
   "account_link": "https://play.google.com/store/apps/developer?id=Example"
  }
 ]
}
