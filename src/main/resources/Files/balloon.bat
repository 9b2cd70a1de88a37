@echo off
rem Shows a tray balloon: balloon.bat body info title (info is Info, Warning, Error or None).
powershell -NoProfile -ExecutionPolicy Bypass -Command "Add-Type -AssemblyName System.Windows.Forms; $n = New-Object System.Windows.Forms.NotifyIcon; $n.Icon = [System.Drawing.SystemIcons]::Information; $n.Visible = $true; $n.ShowBalloonTip(5000, '%~3', '%~1', [System.Windows.Forms.ToolTipIcon]::%~2); Start-Sleep -Seconds 6; $n.Dispose()"
